/*
 * Drives the earth controls on the client. Every other tick it sends the server two key states,
 * and both are forced false while a screen is open, the player is in the m_6117_ state, or the
 * player is rooted. While the local player's m_19879_ value is a key in ClientState.rootViews, the
 * camera is pinned to the stored view, movement input is zeroed and clicks are swallowed. The
 * rooted check in frozen() is shared by all three of those handlers.
 */
package dev.obrorio.totems.client;

import dev.obrorio.totems.entity.BoulderEntity;
import dev.obrorio.totems.entity.PebbleEntity;
import dev.obrorio.totems.network.TotemNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side earth controls: key state sent to the server, camera held while rooted, movement frozen. */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class EarthClientControls {
    /**
     * True only when a local player exists and its m_19879_ value is present in
     * ClientState.rootViews; with no player it is false, so nothing is frozen.
     */
    private static boolean frozen() {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        return p != null && ClientState.rootViews.containsKey(p.m_19879_());
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // key state is sent every other tick
        if (ClientState.ticks % 2 != 0) return;
        Minecraft mc = Minecraft.m_91087_();
        // Only sends while the synced state is active with type 0; any other type sends nothing,
        // not even a release.
        if (mc.f_91074_ == null || !ClientState.state.active() || ClientState.state.type() != 0) return;
        // Blocking keys here means the server sees both keys as released rather than receiving no
        // update.
        boolean allow = mc.f_91080_ == null && !mc.f_91074_.m_6117_() && !frozen();
        TotemNetwork.CHANNEL.sendToServer(new TotemNetwork.EarthControl(
                allow && mc.f_91066_.f_92096_.m_90857_(), allow && mc.f_91066_.f_92091_.m_90857_()));
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;
        // Runs every frame, so once the entry leaves rootViews the normal camera angles return
        // without any reset step.
        ClientState.RootView root = ClientState.rootViews.get(p.m_19879_());
        if (root != null) {
            event.setYaw(root.yaw());
            event.setPitch(root.pitch());
        }
    }

    @SubscribeEvent
    public static void movement(MovementInputUpdateEvent event) {
        if (!frozen()) return;
        Input input = event.getInput();
        // Overwrites the values already computed for this frame, so both impulses and all flags
        // stay cleared while rooted.
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        input.f_108572_ = false;
        input.f_108573_ = false;
        input.f_108571_ = input.f_108570_ = input.f_108569_ = input.f_108568_ = false;
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        // A rooted player's clicks are cancelled before any other check, and the hand does not
        // swing.
        if (frozen()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        TotemNetwork.State state = ClientState.state;
        if (mc.f_91080_ != null || mc.f_91074_ == null || mc.f_91073_ == null
                || !state.active() || state.type() != 0) return;
        // Only attack and use clicks are considered.
        if (!event.isAttack() && !event.isUseItem()) return;
        // only take over the click while one of the caster's shots is held ready
        boolean armed = state.aspect() == 0
                ? event.isAttack() && !mc.f_91073_.m_6443_(BoulderEntity.class,
                        mc.f_91074_.m_20191_().m_82400_(10.0),
                        b -> !b.flying() && b.casterId() == mc.f_91074_.m_19879_()).isEmpty()
                : !mc.f_91073_.m_6443_(PebbleEntity.class, mc.f_91074_.m_20191_().m_82400_(6.0),
                        b -> !b.flying() && b.casterId() == mc.f_91074_.m_19879_()).isEmpty();
        // When no matching shot is found, the click passes through to normal handling; when one is
        // found it is cancelled and the server learns whether it was a use click.
        if (!armed) return;
        event.setCanceled(true);
        event.setSwingHand(false);
        TotemNetwork.CHANNEL.sendToServer(new TotemNetwork.PebbleFire(event.isUseItem()));
    }

    @SubscribeEvent
    public static void pose(RenderPlayerEvent.Pre event) {
        boolean surfing = ClientState.visuals.stream().anyMatch(v ->
                v.effect().kind() == 1
                        && v.effect().source() == event.getEntity().m_19879_()
                        && v.expiry() >= ClientState.ticks);
        // A visual counts while its expiry is at or after the current tick, so it still applies on
        // its expiry tick.
        if (surfing || ClientState.rootViews.containsKey(event.getEntity().m_19879_())) {
            // hold the walk animation still while surfing or rooted
            event.getEntity().f_267362_.m_267771_(0.0F);
            event.getEntity().f_267362_.m_267566_(0.0F, 1.0F);
        }
    }
}
