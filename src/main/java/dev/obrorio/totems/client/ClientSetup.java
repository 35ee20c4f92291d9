/*
 * Wires the mod's client side into Forge: mod-bus handlers register player render layers, entity
 * and block-entity renderers, key mappings, curio renderers, a reload hook and a HUD overlay,
 * while the nested InputEvents handlers run on each client tick and each movement-input update.
 * The tick handler turns the action keys into PRESS, HOLD and RELEASE packets through send, and it
 * sends steering packets whose contents depend on ClientState.state.type(). The movement handler
 * zeroes input while certain unexpired visual effects are active and applies the spirit rush leap.
 * KEYS is filled by the key registration event before the tick handler reads it, and each slot is
 * checked for null there. ClientState.ticks is advanced only in the tick handler and is the clock
 * for every expiry, hold interval and long-press check.
 */
package dev.obrorio.totems.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.obrorio.totems.client.render.CycloneDebrisRenderer;
import dev.obrorio.totems.client.render.DeathWraithRenderer;
import dev.obrorio.totems.client.render.EarthEntityRenderer;
import dev.obrorio.totems.client.render.EarthenArmorLayer;
import dev.obrorio.totems.client.render.SpiritAttachmentLayer;
import dev.obrorio.totems.client.render.SpiritFlightPose;
import dev.obrorio.totems.client.render.StoneGuardianRenderer;
import dev.obrorio.totems.client.render.TotemCurioRenderer;
import dev.obrorio.totems.client.render.TotemGeometry;
import dev.obrorio.totems.client.render.TotemStandRenderer;
import dev.obrorio.totems.client.render.WaterBallRenderer;
import dev.obrorio.totems.fire.BlastBoost;
import dev.obrorio.totems.network.TotemNetwork;
import dev.obrorio.totems.registry.ModEntities;
import dev.obrorio.totems.spirit.SpiritRushMotion;
import dev.obrorio.totems.stand.StandRegistry;
import dev.obrorio.totems.state.Action;
import dev.obrorio.totems.state.InputPhase;
import dev.obrorio.totems.state.TotemType;
import dev.obrorio.totems.water.FluidBody;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Client-side registration: entity renderers, key mappings, curio visuals, HUD overlay. */
@Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientSetup {

    /**
     * Sprint key state from the previous client tick. BlastBoost.inputDue reads it to decide when
     * an ElementSteer is due, and it is refreshed after that check each tick. It is kept apart
     * from InputEvents.sprintDown, which serves the SpiritSteer check.
     */
    private static boolean elementSprintDown;

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void layers(net.minecraftforge.client.event.EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            // Every skin renderer that is a PlayerRenderer gets both layers. The slim flag is true
            // only for the skin named "slim", so any other skin name gets false.
            if (event.getSkin(skin) instanceof net.minecraft.client.renderer.entity.player.PlayerRenderer player) {
                player.m_115326_(new EarthenArmorLayer(player, skin.equals("slim")));
                player.m_115326_(new SpiritAttachmentLayer(player, skin.equals("slim")));
            }
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void reload(net.minecraftforge.client.event.RegisterClientReloadListenersEvent event) {
        // Runs on each resource reload and calls clear on TotemGeometry and TotemStandRenderer.
        // The resource manager argument is not read.
        event.registerReloadListener((net.minecraft.server.packs.resources.ResourceManagerReloadListener) m -> {
            TotemGeometry.clear();
            TotemStandRenderer.clear();
        });
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void entities(net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(StandRegistry.ENTITY.get(),
                TotemStandRenderer::new);
        event.registerEntityRenderer(
                dev.obrorio.totems.registry.ModEntities.DEATH_WRAITH.get(),
                DeathWraithRenderer::new);
        event.registerEntityRenderer(ModEntities.WATER_BALL.get(), WaterBallRenderer::new);
        // Element bolts use the stock thrown-item renderer rather than a renderer from the mod.
        event.registerEntityRenderer(ModEntities.ELEMENT_BOLT.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.CYCLONE_DEBRIS.get(), CycloneDebrisRenderer::new);
        event.registerEntityRenderer(ModEntities.GUARDIAN.get(), StoneGuardianRenderer::new);
        // Formation, boulder and pebble entities all share EarthEntityRenderer.
        event.registerEntityRenderer(ModEntities.FORMATION.get(), EarthEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.BOULDER.get(), EarthEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.PEBBLE.get(), EarthEntityRenderer::new);
    }

    /**
     * The default keys are K for the HUD editor and C for ability switching. Both go in the mod's
     * key category and are registered ahead of the action keys in keys.
     */
    public static final KeyMapping HUD_EDITOR = new KeyMapping(
            "key.zambesitotems.hud_editor", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K, "key.categories.zambesitotems");
    public static final KeyMapping SWITCH_ABILITY = new KeyMapping(
            "key.zambesitotems.switch_ability", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C, "key.categories.zambesitotems");

    /**
     * Returns true as soon as any unexpired visual matches, whatever its source. The movement
     * checks below differ: they also require the effect's source to equal the m_19879_ value of
     * f_91074_.
     */
    public static boolean shieldMode() {
        // effect kind 42 with direction.x == 1.0 while not yet expired
        return ClientState.visuals.stream().anyMatch(v ->
                v.effect().kind() == 42
                        && v.effect().direction().f_82479_ == 1.0
                        && v.expiry() > ClientState.ticks);
    }

    /**
     * Builds the display name of the move bound to an action, checking DEATH, FIRE or WATER, AIR
     * and EARTH in turn and handling any other type with the animal tables at the end. An action
     * with no case in its type's switch, such as MODE for death, fire, water or air, yields an
     * empty string. For example, move(FIRE, PRIMARY, 1) gives "Fireball", and any other aspect
     * gives "Flame Torrent (hold)".
     */
    static String move(TotemType type, Action action, int aspect) {
        if (type == TotemType.DEATH) return switch (action) {
            case PRIMARY -> aspect == 1 ? "Telekinesis" : "Telekinetic Blast";
            case SECONDARY -> "Nightmare";
            case MOBILITY -> "Death Step";
            case SPECIAL -> "Haunt";
            case ULTIMATE -> "Open the Veil";
            default -> "";
        };
        if (type == TotemType.FIRE || type == TotemType.WATER) return switch (action) {
            // Water aspect 1 reads as Ice Shards when f_91074_ is null or FluidBody.weight of it
            // is not above 0.01, and as Water Blast otherwise. Any other water aspect is always
            // Water Blast. Because of the !(x > 0.01) form, a NaN weight also picks Ice Shards.
            case PRIMARY -> type == TotemType.FIRE
                    ? (aspect == 1 ? "Fireball" : "Flame Torrent (hold)")
                    : (aspect == 1 && (Minecraft.m_91087_().f_91074_ == null
                            || !(FluidBody.weight(Minecraft.m_91087_().f_91074_) > 0.01))
                            ? "Ice Shards" : "Water Blast");
            // Fire's secondary name follows the mastered flag of ClientState.state, not the
            // per-type progression state used for air below.
            case SECONDARY -> type == TotemType.FIRE
                    ? (ClientState.state.mastered() ? "Heat Wave" : "Ignite")
                    : "Geyser";
            case MOBILITY -> type == TotemType.FIRE ? "Blast Launch" : "Current Ride (toggle)";
            case SPECIAL -> type == TotemType.FIRE ? "Consume Flame" : "Fluid Body";
            case ULTIMATE -> type == TotemType.FIRE ? "Inferno Release" : "Tsunami Cage";
            default -> "";
        };
        if (type == TotemType.AIR) return switch (action) {
            // Mastered air with aspect 1 appends the suffocation count that MasteryClientState
            // gives for the m_19879_ value of f_91074_, out of 3, for example "Suffocation (2/3)".
            case PRIMARY -> aspect == 1
                    ? (ProgressionClientState.get(TotemType.AIR).mastered()
                    ? "Suffocation (" + MasteryClientState.suffocation(
                    Minecraft.m_91087_().f_91074_.m_19879_()) + "/3)"
                    : "Suffocation")
                    : "Air Blast";
            case SECONDARY -> "Wind Grasp (toggle)";
            case MOBILITY -> "Flight (toggle)";
            case SPECIAL -> "Vacuum Field";
            case ULTIMATE -> "Cyclone";
            default -> "";
        };
        if (type == TotemType.EARTH) return switch (action) {
            case PRIMARY -> "Alter Earth";
            case SECONDARY -> aspect == 1 ? "Pebble Barrage" : "Boulder Grip";
            case MOBILITY -> "Earth Surf";
            case SPECIAL -> "Living Roots";
            case ULTIMATE -> "Citadel";
            case MODE -> "Cycle: " + (aspect == 1 ? "Pebbles" : "Boulder");
            default -> "";
        };
        return switch (action) {
            // The fallback tables are indexed by aspect, so aspect must be 0 to 2 here or the
            // array access throws ArrayIndexOutOfBoundsException. For example, aspect 1 gives
            // "Talon Strike".
            case PRIMARY -> new String[]{"Claw Strike", "Talon Strike", "Tentacle Lash"}[aspect];
            case SECONDARY -> new String[]{"Howl", "Wing Buffet", "Ink Veil"}[aspect];
            // Mobility is indexed by ClientState.state.passive() instead of aspect, with the same
            // 0 to 2 limit.
            case MOBILITY -> new String[]{"Pack Rush", "Spirit Flight", "Jet Surge"}[ClientState.state.passive()];
            case SPECIAL -> new String[]{"Pack Hunt", "Sky Sight", "Grasp"}[aspect];
            // Ultimate picks Expel or Exile from RealmClientState.expel for f_91074_.
            case ULTIMATE -> RealmClientState.expel(Minecraft.m_91087_().f_91074_) ? "Expel" : "Exile";
            // Mode names the animal of the Aspect whose ordinal equals aspect.
            case MODE -> "Animal Channel: " + TotemHudModel.animal(
                    dev.obrorio.totems.state.Aspect.values()[aspect]);
            default -> "";
        };
    }

    /**
     * Action key mappings indexed by Action ordinal. The slots stay null until keys runs, and the
     * array length means Action can have at most seven values.
     */
    public static final KeyMapping[] KEYS = new KeyMapping[7];
    /**
     * Default key codes in Action ordinal order: J, R, G, V, B, Z, H. There must be an entry for
     * every Action.
     */
    private static final int[] DEFAULTS = {
            GLFW.GLFW_KEY_J, GLFW.GLFW_KEY_R, GLFW.GLFW_KEY_G,
            GLFW.GLFW_KEY_V, GLFW.GLFW_KEY_B, GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_H};

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void keys(net.minecraftforge.client.event.RegisterKeyMappingsEvent event) {
        event.register(HUD_EDITOR);
        event.register(SWITCH_ABILITY);
        for (Action action : Action.values()) {
            KEYS[action.ordinal()] = new KeyMapping(
                    "key.zambesitotems." + action.name().toLowerCase(Locale.ROOT),
                    InputConstants.Type.KEYSYM, DEFAULTS[action.ordinal()],
                    "key.categories.zambesitotems");
            event.register(KEYS[action.ordinal()]);
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void setup(net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent event) {
        // enqueueWork defers the curio registrations to the main thread, after the parallel client
        // setup. All six totem items share TotemCurioRenderer.
        event.enqueueWork(() -> {
            top.theillusivec4.curios.api.client.CuriosRendererRegistry.register(
                    dev.obrorio.totems.registry.ModItems.EARTH.get(), TotemCurioRenderer::new);
            top.theillusivec4.curios.api.client.CuriosRendererRegistry.register(
                    dev.obrorio.totems.registry.ModItems.SPIRIT.get(), TotemCurioRenderer::new);
            top.theillusivec4.curios.api.client.CuriosRendererRegistry.register(
                    dev.obrorio.totems.registry.ModItems.AIR.get(), TotemCurioRenderer::new);
            top.theillusivec4.curios.api.client.CuriosRendererRegistry.register(
                    dev.obrorio.totems.registry.ModItems.FIRE.get(), TotemCurioRenderer::new);
            top.theillusivec4.curios.api.client.CuriosRendererRegistry.register(
                    dev.obrorio.totems.registry.ModItems.WATER.get(), TotemCurioRenderer::new);
            top.theillusivec4.curios.api.client.CuriosRendererRegistry.register(
                    dev.obrorio.totems.registry.ModItems.DEATH.get(), TotemCurioRenderer::new);
        });
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void hud(net.minecraftforge.client.event.RegisterGuiOverlaysEvent event) {
        // The overlay is registered above every other overlay. Only the graphics object and the
        // screen size are passed on to TotemHudRenderer.render.
        event.registerAboveAll("totem_hud", (gui, g, partial, width, height) ->
                TotemHudRenderer.render(g, width, height));
    }

    // ----- input ---------------------------------------------------------

    @Mod.EventBusSubscriber(modid = "zambesitotems", value = Dist.CLIENT)
    public static class InputEvents {
        /**
         * Held state of each action from the previous tick, indexed by Action ordinal, used to
         * detect press and release edges. It is reset when f_91074_ or f_91073_ is missing.
         */
        private static final boolean[] DOWN = new boolean[7];
        /**
         * The ClientState.ticks value when the mode key went down, used to tell a tap from an
         * 8-tick hold.
         */
        private static int modeStart;
        /**
         * Sprint key state from the previous tick, so that SpiritSteer reports only a newly
         * pressed sprint.
         */
        private static boolean sprintDown;
        /**
         * The previous jump request during a spirit rush, so that a held key gives one leap rather
         * than one per update.
         */
        private static boolean rushJumpDown;
        /**
         * The previous state of f_92089_. A change forces a SpiritSteer even on an odd tick.
         */
        private static boolean jumpDown;

        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void movement(net.minecraftforge.client.event.MovementInputUpdateEvent event) {
            Minecraft mc = Minecraft.m_91087_();
            // Nothing is changed when f_91074_ is missing or the totem state is inactive.
            if (mc.f_91074_ == null || !ClientState.state.active()) return;
            net.minecraft.client.player.Input input = event.getInput();
            // Checked before any type test, so input is zeroed for every type. Each blocking case
            // below zeroes the same two float fields and two flags.
            if (dev.obrorio.totems.water.FluidSwim.submerged(mc.f_91074_)) {
                input.f_108566_ = 0f;
                input.f_108567_ = 0f;
                input.f_108572_ = false;
                input.f_108573_ = false;
                return;
            }
            // Type 4 is frozen while ElementClientState reports 202 active for the m_19879_ value
            // of f_91074_.
            if (ClientState.state.type() == 4
                    && ElementClientState.active(mc.f_91074_.m_19879_(), 202)) {
                input.f_108566_ = 0f;
                input.f_108567_ = 0f;
                input.f_108572_ = false;
                input.f_108573_ = false;
                return;
            }
            if (ClientState.state.type() == 2 && dev.obrorio.totems.client.render.AirVisuals
                    .flying(mc.f_91074_.m_19879_())) {
                input.f_108566_ = 0f;
                input.f_108567_ = 0f;
                input.f_108572_ = false;
                input.f_108573_ = false;
                return;
            }
            // Every remaining case applies only to type 1. Other types keep their input.
            if (ClientState.state.type() != 1) return;
            // This case needs mastery plus an unexpired visual of the player's own with kind 12
            // and direction x equal to 2.0.
            if (ClientState.state.mastered() && ClientState.visuals.stream().anyMatch(v ->
                    v.effect().source() == mc.f_91074_.m_19879_()
                            && v.effect().kind() == 12
                            && v.effect().direction().f_82479_ == 2.0
                            && v.expiry() > ClientState.ticks)) {
                input.f_108566_ = 0f;
                input.f_108567_ = 0f;
                input.f_108572_ = false;
                input.f_108573_ = false;
                return;
            }
            // Unlike the cases above this one does not return, but nothing follows the if-else
            // chain, so the result is the same. rushJumpDown keeps its old value in this branch.
            if (SpiritFlightPose.flying(mc.f_91074_.m_19879_())) {
                input.f_108567_ = 0f;
                input.f_108566_ = 0f;
                input.f_108572_ = false;
                input.f_108573_ = false;
            } else if (ClientState.visuals.stream().anyMatch(v ->
                    v.effect().source() == mc.f_91074_.m_19879_()
                            && v.effect().kind() == 10
                            && v.effect().direction().f_82479_ == 2.0
                            && v.expiry() > ClientState.ticks)) {
                // A jump counts only when no screen is open. The leap fires on the rising edge of
                // this request, and only when SpiritRushMotion.supported passes.
                boolean requestedJump = mc.f_91080_ == null && mc.f_91066_.f_92089_.m_90857_();
                if (requestedJump && !rushJumpDown && SpiritRushMotion.supported(mc.f_91074_)) {
                    // An unexpired visual of the player's own with kind 47 boosts the leap. The
                    // horizontal scale becomes 1.1875 instead of 0.95, and the vertical value 0.82
                    // instead of 0.68.
                    boolean boosted = ClientState.visuals.stream().anyMatch(v -> v.effect().kind()
                            == 47
                            && v.effect().source() == mc.f_91074_.m_19879_()
                            && v.expiry() > ClientState.ticks);
                    net.minecraft.world.phys.Vec3 look = mc.f_91074_.m_20154_();
                    // Only the x and z of the look vector feed the push. Looking up or down
                    // therefore never changes the leap height, which comes only from the fixed y
                    // value.
                    net.minecraft.world.phys.Vec3 push = new net.minecraft.world.phys.Vec3(
                            look.f_82479_, 0.0, look.f_82481_).m_82541_()
                            .m_82490_(boosted ? 1.1875 : 0.95);
                    mc.f_91074_.m_20334_(
                            push.f_82479_, boosted ? 0.82
                            : 0.68, push.f_82481_);
                }
                // This is stored even when supported failed, so a key held across that failure
                // must be released and pressed again before it can leap.
                rushJumpDown = requestedJump;
                // f_108572_ is forced false for as long as the rush visual lasts, whether or not a
                // leap fired.
                input.f_108572_ = false;
            } else {
                // Outside a rush the edge state resets, so a key already held when the next rush
                // begins fires on its first update.
                rushJumpDown = false;
            }
        }

        @net.minecraftforge.eventbus.api.SubscribeEvent
        public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
            // Runs once per tick, at END. ticks does not advance while mc.m_91104_() is true.
            if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.m_91104_()) return;
            ClientState.ticks++;
            // Removal uses ticks > expiry, while the checks elsewhere use expiry > ticks. A visual
            // with expiry 100 therefore stays listed at tick 100 but no longer counts, and it is
            // dropped at tick 101.
            ClientState.visuals.removeIf(v -> ClientState.ticks > v.expiry());
            ClientState.tick();
            // Without f_91074_ or f_91073_, all client state and the held flags reset, so no
            // RELEASE is sent later for keys that were down before.
            if (mc.f_91074_ == null || mc.f_91073_ == null) {
                ClientState.clear();
                Arrays.fill(DOWN, false);
                return;
            }

            // Loops while m_90859_ is true, so every queued press is handled in this tick. Presses
            // made while a screen is open are taken and dropped.
            while (HUD_EDITOR.m_90859_()) {
                if (mc.f_91080_ == null) {
                    if (HudUnlocks.types().isEmpty()) {
                        mc.f_91074_.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                                "Wear a totem in the necklace slot to edit its HUD."), true);
                    } else mc.m_91152_(new TotemHudEditor());
                }
            }
            // Each queued press sends one SwitchAbility packet, but only with no screen open and
            // an active totem.
            while (SWITCH_ABILITY.m_90859_()) {
                if (mc.f_91080_ == null && ClientState.state.active()) {
                    dev.obrorio.totems.network.TotemNetwork.CHANNEL.sendToServer(
                            new dev.obrorio.totems.network.TotemNetwork.SwitchAbility());
                }
            }
            SpiritFlightCamera.limit(mc.f_91074_);

            for (Action action : Action.values()) {
                int i = action.ordinal();
                // The mode key counts as held only for types 0 and 1. Every other key needs no open
                // screen and a registered mapping.
                boolean held = mc.f_91080_ == null && KEYS[i] != null && KEYS[i].m_90857_()
                        && !(action == Action.MODE && ClientState.state.type() != 1 && ClientState.state.type() != 0);
                // On the rising edge the mode key only records its start tick, because the
                // long-press check below decides between cycling and the picker. Every other
                // action sends PRESS at once.
                if (held && !DOWN[i]) {
                    if (action == Action.MODE) modeStart = ClientState.ticks;
                    else send(action, InputPhase.PRESS, -1);
                }
                // holding the mode key for 8 ticks opens the aspect picker instead of cycling
                if (action == Action.MODE && held && ClientState.ticks - modeStart == 8
                        && ClientState.state.active()
                        && ClientState.state.type() == 1) {
                    // This fires exactly on the eighth held tick, and only once. Clearing DOWN and
                    // skipping the rest keeps this hold from later producing a release edge.
                    mc.m_91152_(new AspectScreen());
                    DOWN[i] = false;
                    continue;
                }
                if (!held && DOWN[i]) {
                    // The mode key sends its PRESS on release: always for type 0, and for other
                    // types only when released within 8 ticks. For example, down at tick 100 and
                    // up at 105 cycles once. A longer type-1 hold whose picker did not open sends
                    // nothing.
                    if (action == Action.MODE && (ClientState.state.type() == 0
                            || ClientState.ticks - modeStart < 8)) {
                        send(action, InputPhase.PRESS, -1);
                    } else if (action != Action.MODE) {
                        send(action, InputPhase.RELEASE, -1);
                    }
                }
                // HOLD repeats on every fifth absolute tick, not five ticks after the press. The
                // first one can come in the same tick as PRESS or up to four ticks later.
                if (held && action != Action.MODE && ClientState.ticks % 5 == 0) {
                    send(action, InputPhase.HOLD, -1);
                }
                DOWN[i] = held;
            }
            boolean sprint = mc.f_91080_ == null && mc.f_91066_.f_92091_.m_90857_();
            // SpiritSteer goes out on every even tick, on a fresh sprint press, or when f_92089_
            // changes. A jump press or release on an odd tick is therefore sent without delay.
            if (ClientState.state.active() && ClientState.state.type() == 1
                    && (ClientState.ticks % 2 == 0 || sprint && !sprintDown
                    || mc.f_91066_.f_92089_.m_90857_() != jumpDown)) {
                Options options = mc.f_91066_;
                boolean gameplay = mc.f_91080_ == null;
                // Each axis is one key minus the opposing key, so it is 1, 0 or -1, and holding
                // both keys gives 0. With a screen open, all five values are zero or false.
                TotemNetwork.CHANNEL.sendToServer(
                        new TotemNetwork.SpiritSteer(
                                gameplay
                                        ? ((options.f_92085_.m_90857_() ? 1f : 0f)
                                        - (options.f_92087_.m_90857_() ? 1f : 0f)) : 0f,
                                gameplay
                                        ? ((options.f_92086_.m_90857_() ? 1f : 0f)
                                        - (options.f_92088_.m_90857_() ? 1f : 0f)) : 0f,
                                gameplay && options.f_92089_.m_90857_(),
                                gameplay && options.f_92090_.m_90857_(),
                                sprint && !sprintDown));
            }
            sprintDown = sprint;
            jumpDown = mc.f_91066_.f_92089_.m_90857_();
            // Types 3 and 4 leave the timing to BlastBoost.inputDue, which gets the tick, this
            // tick's sprint state and last tick's sprint state.
            if (ClientState.state.active()
                    && (ClientState.state.type() == 4 || ClientState.state.type() == 3)
                    && BlastBoost.inputDue(
                    ClientState.ticks, sprint, elementSprintDown)) {
                net.minecraft.client.Options options = mc.f_91066_;
                boolean gameplay = mc.f_91080_ == null;
                // Carries the same axes and flags as SpiritSteer, plus f_92096_ held while
                // m_6117_() is false, and the raw sprint key state instead of its edge. It is sent
                // over TotemNetwork.CHANNEL.
                dev.obrorio.totems.network.TotemNetwork.CHANNEL.sendToServer(
                        new dev.obrorio.totems.element.ElementNetwork.ElementSteer(
                                gameplay
                                        ? ((options.f_92085_.m_90857_() ? 1f : 0f)
                                        - (options.f_92087_.m_90857_() ? 1f : 0f)) : 0f,
                                gameplay
                                        ? ((options.f_92086_.m_90857_() ? 1f : 0f)
                                        - (options.f_92088_.m_90857_() ? 1f : 0f)) : 0f,
                                gameplay && options.f_92089_.m_90857_(),
                                gameplay && options.f_92090_.m_90857_(),
                                gameplay && !mc.f_91074_.m_6117_() && options.f_92096_.m_90857_(),
                                gameplay && options.f_92091_.m_90857_()));
            }
            elementSprintDown = sprint;
            // For type 0, a MOBILITY HOLD is sent on every fifth tick while the mobility key is
            // up. While the key is down, the action loop already sends one on those ticks, so the
            // server gets it either way.
            if (ClientState.state.active() && ClientState.state.type() == 0
                    && !DOWN[Action.MOBILITY.ordinal()] && ClientState.ticks % 5 == 0) {
                send(Action.MOBILITY, InputPhase.HOLD, -1);
            }
        }
    }

    /**
     * Sends an Input packet with the action and phase as ordinals, the given aspect, and the two
     * key axes and two flags computed as in the steer packets, except that here they are read even
     * with a screen open. Within this class every call passes -1 for aspect, and PRESS and RELEASE
     * go out whether or not the totem state is active.
     */
    public static void send(Action action, InputPhase phase, int aspect) {
        net.minecraft.client.Options options = Minecraft.m_91087_().f_91066_;
        dev.obrorio.totems.network.TotemNetwork.CHANNEL.sendToServer(
                new dev.obrorio.totems.network.TotemNetwork.Input(
                        action.ordinal(), phase.ordinal(), aspect,
                        (options.f_92085_.m_90857_() ? 1f : 0f) - (options.f_92087_.m_90857_() ? 1f : 0f),
                        (options.f_92086_.m_90857_() ? 1f : 0f) - (options.f_92088_.m_90857_() ? 1f : 0f),
                        options.f_92089_.m_90857_(),
                        options.f_92090_.m_90857_()));
    }
}
