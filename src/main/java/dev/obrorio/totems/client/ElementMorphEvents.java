/*
 * Shapes how players with element conditions are drawn and controlled on the client. The weight is
 * read from the x of the direction of a player's kind 203 condition. pre uses it to squash the
 * model or skip drawing it, and it also turns and leans bodies under a kind 108 condition. post
 * undoes exactly what pre pushed or changed, using PUSHED and BODY_YAW keyed by m_19879_. Other
 * handlers hide the first-person hand, turn attack clicks into steering packets when the state
 * type is 4, and zero movement while FluidBody reports recovery; tick() feeds FluidBody each tick.
 */
package dev.obrorio.totems.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.obrorio.totems.client.render.TotemPreviewContext;
import dev.obrorio.totems.element.ElementNetwork;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.water.FluidBody;
import dev.obrorio.totems.water.FluidSwim;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side presentation of element conditions: a water form renders the player as a puddle. */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
public final class ElementMorphEvents {
    /** Number of player renders cancelled because the body is fully a puddle. */
    public static int hiddenPuddles;
    public static int smoothedFrames;
    public static float lastLiquidBob;

    /**
     * Returns 0 with no kind 203 condition. Otherwise it moves linearly from FluidBody's current
     * weight toward the target, capped at the target: old 0.2, target 1.0 and partial 0.5 give 0.2
     * + 0.8 × 0.5 = 0.6. A missing entity counts as weight 0.
     */
    public static float weight(int player, float partial) {
        ElementClientState.View v = ElementClientState.find(player, 203);
        if (v == null) return 0.0F;
        // blend from the observed weight toward the server's target weight
        Entity e = Minecraft.m_91087_().f_91073_.m_6815_(player);
        float old = e == null ? 0f : FluidBody.weight(e);
        return old + (float) (v.state().direction().f_82479_ - old) * Math.min(1.0F, partial);
    }

    /**
     * Not an event listener, so it must be called once per tick. It passes each player's recovery
     * flag (direction z > 0) and target weight (direction x) to FluidBody, or false and 0 when
     * there is no condition.
     */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
            ElementClientState.View v = ElementClientState.find(p.m_19879_(), 203);
            FluidBody.clientRecovery(
                    p, v != null && v.state().direction().f_82481_ > 0.0);
            FluidBody.clientWeight(p,
                    v == null ? 0f : (float) v.state().direction().f_82479_);
        }
    }

    /** Partial weight squashes the model toward the ground; a full or submerged puddle
     *  is not drawn at all. A launched body is turned to face its launch direction. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void pre(RenderPlayerEvent.Pre e) {
        // the preview draws its own model and is left untouched
        if (TotemPreviewContext.active()) return;
        float w = weight(e.getEntity().m_19879_(), e.getPartialTick());
        // The model is drawn only when the body is not submerged, w < 0.995, and either w ≤ 0.01
        // or m_20069_ is false. For example, w = 1.0 or w = 0.5 with m_20069_ true falls through
        // and the render is cancelled.
        if (!FluidSwim.submerged(e.getEntity())
                && !(w >= 0.995) && (!(w > 0.01) || !e.getEntity().m_20069_())) {
            boolean launch = ElementClientState.active(e.getEntity().m_19879_(), 108);
            if (launch) {
                // orElseThrow cannot fail here, because active() just confirmed that a kind 108
                // view exists for this owner.
                Vec3 d = ElementClientState.views().stream()
                        .filter(v -> v.state().owner() == e.getEntity().m_19879_()
                                && v.state().kind() == 108)
                        .findFirst().orElseThrow().state().direction();
                Player player = e.getEntity();
                // face the horizontal launch direction; restored in post
                BODY_YAW.put(player.m_19879_(), new float[]{player.f_20883_, player.f_20884_});
                // The direction (0,0,1) gives 0°, and (1,0,0) gives −90°.
                player.f_20883_ = player.f_20884_ = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
            }
            // Nothing is pushed when there is no squash or launch, so post has nothing to pop.
            if (w <= 0f && !launch) return;
            PoseStack pose = e.getPoseStack();
            pose.m_85836_();
            // Recorded so that post pops only stacks pushed here, keeping push and pop balanced
            // per entity.
            PUSHED.add(e.getEntity().m_19879_());
            if (w > 0f) {
                float yaw = Mth.m_14189_(e.getPartialTick(),
                        e.getEntity().f_20884_, e.getEntity().f_20883_);
                // Turning to the body yaw, tilting, and turning back makes the tilt follow the
                // body's facing. At w = 0.5 the tilt is 6° and the scale is (1.15, 0.52, 1.15).
                pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
                pose.m_252781_(Axis.f_252529_.m_252977_(12f * w));
                pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
                // widen and flatten with the weight
                pose.m_85841_(1f + w * 0.30f, 1f - w * 0.96f, 1f + w * 0.30f);
            } else {
                // lean the launched body about a point near its middle
                float yaw = Mth.m_14189_(e.getPartialTick(),
                        e.getEntity().f_20884_, e.getEntity().f_20883_);
                // Moving up 0.9 and back down makes the lean pivot at that height instead of at
                // the feet.
                pose.m_85837_(0.0, 0.9, 0.0);
                pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
                pose.m_252781_(Axis.f_252529_.m_252977_(launchLean(e.getEntity().m_19879_())));
                pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
                pose.m_85837_(0.0, -0.9, 0.0);
            }
            return;
        }
        hiddenPuddles++;
        e.setCanceled(true);
    }

    @SubscribeEvent
    public static void post(RenderPlayerEvent.Post e) {
        // The body yaw is restored after drawing, so the launch facing changes only this render
        // and is not kept on the entity.
        if (PUSHED.remove(e.getEntity().m_19879_())) e.getPoseStack().m_85849_();
        float[] old = BODY_YAW.remove(e.getEntity().m_19879_());
        if (old != null) {
            e.getEntity().f_20883_ = old[0];
            e.getEntity().f_20884_ = old[1];
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hand(RenderHandEvent e) {
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        // Runs at highest priority and hides the first-person hand when the body is submerged or
        // the weight is above 0.05.
        if (p != null && (FluidSwim.submerged(p) || weight(p.m_19879_(), e.getPartialTick()) > 0.05)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void click(InputEvent.InteractionKeyMappingTriggered e) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null || !e.isAttack() || !ClientState.state.active()
                || ClientState.state.type() != 4) return;
        // Counts as loaded when the local player owns a kind 206 view whose direction x is
        // positive.
        boolean loaded = ElementClientState.views().stream()
                .anyMatch(v -> v.state().owner() == mc.f_91074_.m_19879_() && v.state().kind() == 206
                        && v.state().direction().f_82479_ > 0.0);
        if (loaded || FluidBody.weight(mc.f_91074_) > 0.01) {
            e.setCanceled(true);
            e.setSwingHand(false);
            // send the current movement keys along with the attack
            Options o = mc.f_91066_;
            // Each axis is one key minus its opposite: +1, −1, or 0 when both or neither are held.
            TotemNetwork.CHANNEL.sendToServer(new ElementNetwork.ElementSteer(
                    (o.f_92085_.m_90857_() ? 1 : 0) - (o.f_92087_.m_90857_() ? 1 : 0),
                    (o.f_92086_.m_90857_() ? 1 : 0) - (o.f_92088_.m_90857_() ? 1 : 0), o.f_92089_.m_90857_(),
                    o.f_92090_.m_90857_(), true, o.f_92091_.m_90857_()));
        }
    }

    @SubscribeEvent
    public static void movement(MovementInputUpdateEvent e) {
        // no movement while the body is recovering
        if (FluidBody.recovering(e.getEntity())) {
            // Clears only the two impulses and two flags; the other input flags are left as they
            // are.
            e.getInput().f_108567_ = 0.0F;
            e.getInput().f_108566_ = 0.0F;
            e.getInput().f_108572_ = false;
            e.getInput().f_108573_ = false;
        }
    }

    /**
     * Returns the scale of the kind 108 view in degrees, or 0 when there is none.
     */
    public static float launchLean(int id) {
        ElementClientState.View view = ElementClientState.find(id, 108);
        return view == null ? 0.0F : view.state().scale();
    }

    private static final Map<Integer, float[]> BODY_YAW = new HashMap<>();
    private static final Set<Integer> PUSHED = new HashSet<>();

    private ElementMorphEvents() {}
}
