/*
 * Checks what the client draws and plays for the mod's abilities, read from the host's text dumps,
 * and how the mixin config sorts its mixins. Each world test first calls wear to strip the player,
 * move it to its own spot and optionally equip and activate a fresh totem, then drives keys and
 * ticks through run. frames gathers entity, batch, block-entity and particle lines over several
 * ticks, vertices sums vertex counts from the last frame, and sounds lists what is playing now.
 * The after-each hook puts back first person and a focused window, so each test starts from the
 * same view.
 */
package dev.obrorio.totems.client.render;

import static dev.obrorio.totems.TestHost.player;
import static dev.obrorio.totems.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.obrorio.totems.TestHost;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import top.theillusivec4.curios.api.CuriosApi;

/** What the stand-in renderer and sound manager recorded of the mod's drawing and audio, and the mixin config. */
class RenderJobsTest {
    private static Minecraft client() {
        return TestHost.get().client();
    }

    /** Nothing worn or carried, at x z facing south in first person, no cooldowns or energy costs; then a new totem of the type worn, awakened, mastered if asked, active. */
    private static void wear(String type, boolean mastered, double x, double z) {
        if (client().f_91080_ != null) run("key ESCAPE", "tick 1");
        // The necklace slot and then the whole inventory list are emptied, so nothing worn or
        // carried from an earlier test leaks into this one.
        CuriosApi.getCuriosInventory(player()).ifPresent(c -> c.getStacksHandler("necklace")
                .ifPresent(s -> s.getStacks().setStackInSlot(0, ItemStack.f_41583_)));
        Collections.fill(player().m_150109_().f_35974_, ItemStack.f_41583_);
        // With cooldowns and energy off, abilities can be fired back to back; every spot shares y
        // -48, so only x and z keep the tests apart.
        run("/totem cooldowns off", "/totem energy off", "/tp " + x + " -48 " + z, "look 0 0", "tick 1");
        if (type.isEmpty()) return;
        // The reset comes before the new totem is given and awakened, so mastery left on this type
        // by an earlier test does not carry over.
        run("/totem reset " + type, "/give @s zambesitotems:" + type, "wear", "/totem awaken " + type, "tick 2");
        if (mastered) run("/totem mastery " + type);
        // J toggles activation; the 12 ticks let it finish before the caller's own script begins.
        run("press J", "tick 12");
    }

    /**
     * Some tests press F5, call setCameraType or unfocus the window, and those would change what
     * the next test sees and hears.
     */
    @AfterEach
    void firstPerson() {
        client().f_91066_.setCameraType(CameraType.FIRST_PERSON);
        client().setWindowActive(true);
    }

    /** What the next frames drew in the world (entities by renderer, batches by render type, particles), counts left out. */
    private static Set<String> frames(int n) {
        // Insertion order keeps lines in the order they were first drawn, which keeps failure
        // messages readable, while repeats from later frames collapse.
        Set<String> seen = new LinkedHashSet<>();
        // Counts and instance numbers are stripped so lines compare across frames: "  batch X: 3
        // batches, 120 vertices" becomes "batch X", "  particles: 14 live" becomes "particles:",
        // and " #2 " inside an entity line shrinks to a single space.
        for (int i = 0; i < n; i++)
            for (String line : run("tick 1", "screen").split("\n"))
                if (line.startsWith("  batch") || line.startsWith("  entity") || line.startsWith("  block entity") || line.startsWith("  particles"))
                    seen.add(line.replaceAll(": \\d+ batches.*| \\d+ live.*", "").replaceAll(" #\\d+ ", " ").trim());
        return seen;
    }

    /** Vertices the last frame drew in batches whose label has the part. */
    private static int vertices(String part) {
        int sum = 0;
        // The dump is read without a tick, so the numbers come from the frame already drawn; each
        // matching batch adds its count, e.g. "  batch entity_cutout[...steve.png]: 2 batches, 48
        // vertices" adds 48 when the label contains the part.
        Matcher m = Pattern.compile("  batch (\\S+): \\d+ batches, (\\d+) vertices").matcher(run("screen"));
        while (m.find()) if (m.group(1).contains(part)) sum += Integer.parseInt(m.group(2));
        return sum;
    }

    /**
     * Unlike the "[sound]" lines in run's output, which mark sounds as they start, this reads what
     * active() still reports as playing, so fades and pauses show up.
     */
    private static List<String> sounds() {
        return client().m_91106_().active().stream().map(s -> s.sound().location().toString()).toList();
    }

    @Test
    void entityRenderersDrawTheStoneGuardianEarthFormationsBouldersPebblesWaterBallBoltsAndDebris() {
        // The guardian is summoned 4.5 blocks south of a bare player, so its renderer and texture
        // show without any ability running.
        wear("", false, 0.5, -40.5);
        run("/summon zambesitotems:stone_guardian 0.5 -48 -36");
        assertTrue(frames(2).containsAll(List.of("entity zambesitotems:stone_guardian by StoneGuardianRenderer",
                "batch entity_cutout_no_cull[zambesitotems:textures/entity/guardian.png]")));
        wear("earth", true, -40.5, -40.5);
        run("look 0 30", "press R");
        assertTrue(frames(4).contains("entity zambesitotems:formation by EarthEntityRenderer"));
        run("look 0 0", "press G");
        Set<String> boulders = frames(4);
        assertTrue(boulders.contains("entity zambesitotems:boulder by EarthEntityRenderer")
                && boulders.contains("batch entity_cutout_no_cull[minecraft:textures/atlas/blocks.png]"), boulders.toString());
        // C switches the earth mode, so the second G makes pebbles instead of a boulder.
        run("press C", "tick 2", "press G");
        assertTrue(frames(6).contains("entity zambesitotems:pebble by EarthEntityRenderer"));
        wear("water", true, -40.5, 40.5);
        run("press R", "tick 15", "attack");
        assertTrue(frames(6).contains("entity zambesitotems:water_ball by WaterBallRenderer"));
        run("press C", "tick 2", "press R");
        assertTrue(frames(3).contains("entity zambesitotems:element_bolt by ThrownItemRenderer"));
        wear("air", true, 40.5, 40.5);
        run("look 0 30", "press H");
        assertTrue(frames(60).contains("entity zambesitotems:cyclone_debris by CycloneDebrisRenderer"));
        run("tick 300");
    }

    @Test
    void standRendererHangsTheStoredTotemAndTheItemAndNecklaceRenderersDrawItsModel() {
        wear("", false, 40.5, -40.5);
        run("/give @s zambesitotems:earth_totem_stand", "look 0 60", "use", "tick 1");
        Set<String> empty = frames(1);
        assertTrue(empty.containsAll(List.of("block entity TotemStandEntity at 40 -48 -40 by TotemStandRenderer",
                "batch totem_stand_glass[zambesitotems:textures/block/stand_glass.png]")), empty.toString());
        // The stand starts empty, so the earth item texture must not be drawn yet.
        assertFalse(empty.contains("batch entity_cutout_no_cull[zambesitotems:textures/item/earth.png]"));
        run("/give @s zambesitotems:earth");
        assertTrue(frames(1).contains("batch entity_cutout_no_cull[zambesitotems:textures/item/earth.png]"), "held in the hand");
        // Sneak-use hangs the held totem in the stand; the check after it confirms the hand is
        // empty, so the texture seen next comes from the stand alone.
        run("hold LSHIFT 8", "tick 1", "use", "tick 1");
        assertTrue(player().m_21205_().m_41619_());
        assertTrue(frames(1).contains("batch entity_cutout_no_cull[zambesitotems:textures/item/earth.png]"), "hung in the stand");

        wear("spirit", false, 40.5, -20.5);
        assertFalse(frames(1).contains("batch entity_cutout_no_cull[zambesitotems:textures/item/spirit_active_1.png]"));
        run("press F5", "tick 1");
        Set<String> worn = frames(1);
        // The worn totem is drawn in two passes: a cutout pass with the item texture and a
        // translucent emissive pass with the matching glow texture.
        assertTrue(worn.containsAll(List.of("entity player Dev by PlayerRenderer",
                "batch entity_cutout_no_cull[zambesitotems:textures/item/spirit_active_1.png]",
                "batch entity_translucent_emissive[zambesitotems:textures/emissive/spirit_active_1.png]")), worn.toString());
        // A Turkish default locale must not lower SPIRIT's I to a dotless i when the worn model is looked up.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("tr"));
        try {
            assertTrue(frames(1).contains("batch entity_cutout_no_cull[zambesitotems:textures/item/spirit_active_1.png]"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void playerLayersDrawTheEarthenArmourAndTheEagleFlightAttachments() {
        wear("earth", true, -20.5, 20.5);
        run("press F5", "tick 1");
        assertTrue(frames(2).contains("batch entity_cutout_no_cull[zambesitotems:textures/entity/earth_armor.png]"));
        wear("spirit", true, -20.5, 40.5);
        run("press Z", "tick 12");
        // After Z no skin vertices are drawn in this first-person frame; after V exactly one box
        // appears with the skin, 24 vertices, six quads of four.
        assertEquals(0, vertices("entity_cutout[minecraft:textures/entity/steve.png]"));
        run("press V", "tick 10");
        assertEquals(24, vertices("entity_cutout[minecraft:textures/entity/steve.png]"), "the flight neck drawn with the skin");
    }

    @Test
    void worldEffectsDrawPerAbilityKind() {
        wear("air", false, 20.5, 0.5);
        run("press R");
        assertTrue(frames(12).contains("batch spirit_dome[zambesitotems:textures/effect/air_gust.png]"), "air blast");
        wear("fire", false, 20.5, 20.5);
        run("hold R 20");
        assertTrue(frames(20).contains("particles:"), "flame torrent");
        wear("death", false, 20.5, 40.5);
        run("press R");
        assertTrue(frames(5).contains("batch spirit_dome[minecraft:textures/block/white_concrete.png]"), "soul blast");
    }

    @Test
    void abilityLoopsPlayAndFadeAndFallSilentWhileUnfocusedOrMuted() {
        wear("fire", false, 0.5, 20.5);
        String started = run("hold R 20", "tick 8");
        assertTrue(started.contains("[sound] zambesitotems:ability/flame_torrent/0"), started);
        assertTrue(sounds().contains("zambesitotems:ability/flame_torrent/0"));
        // Unfocusing the window silences the loop within two ticks, and focusing it again resumes
        // it.
        client().setWindowActive(false);
        run("tick 2");
        assertTrue(sounds().isEmpty(), sounds().toString());
        client().setWindowActive(true);
        run("tick 2");
        assertTrue(sounds().contains("zambesitotems:ability/flame_torrent/0"), "resumed");
        // Thirty ticks after the hold has ended, the loop must have faded out completely.
        run("tick 30");
        assertTrue(sounds().isEmpty(), "faded out after the release: " + sounds());
        // The [R] row picked in the HUD editor, Mute Sound, Save: the torrent is then silent.
        run("press K", "tick 2", "click 20 249", "tick 1", "click 720 104", "tick 1", "click 307 465", "tick 1");
        String muted = run("hold R 12", "tick 12");
        assertFalse(muted.contains("flame_torrent"), muted);
        // The ten ticks let the muted hold end; the same editor clicks then clear the mute, which
        // the last check confirms and which leaves the setting as later tests expect.
        run("tick 10", "press K", "tick 2", "click 20 249", "tick 1", "click 720 104", "tick 1", "click 307 465", "tick 1");
        assertTrue(run("hold R 10", "tick 10").contains("[sound] zambesitotems:ability/flame_torrent/0"), "unmuted");
    }

    @Test
    void activationPoseRaisesTheArmThroughTheModelHookItsMixinCalls() {
        wear("spirit", false, -40.5, 0.5);
        // Z then G on the spirit totem draws both spirit arms in first person: 96 vertices, four
        // 24-vertex boxes.
        run("press Z", "tick 12", "press G", "tick 2");
        assertEquals(96, vertices("entity_cutout[minecraft:textures/entity/steve.png]"), "both spirit arms drawn in first person");
        wear("water", false, -20.5, 0.5);
        // The totem is already active from wear, so this J turns it off and the later J starts a
        // fresh activation.
        run("press J", "tick 20");
        var renderer = (LivingEntityRenderer<?, ?>) client().m_91290_().m_114382_(client().f_91074_);
        PlayerModel<?> model = (PlayerModel<?>) renderer.m_7200_();
        // Third person makes the model render from here on; one tick with no activation running
        // leaves the angle at exactly 0.
        client().f_91066_.setCameraType(CameraType.THIRD_PERSON_BACK);
        run("tick 1");
        assertEquals(0F, model.f_102811_.f_104203_, "no activation under way");
        run("press J", "tick 4");
        assertTrue(model.f_102811_.f_104203_ < -0.1F, "the right arm lifts: " + model.f_102811_.f_104203_);
        assertEquals(model.f_102811_.f_104203_, model.f_103375_.f_104203_, "the sleeve follows");
    }

    @Test
    void mixinConfigListsTheTwentyOneMixinsWithClientTargetsInItsClientListAndTheManifestNamesIt() throws IOException {
        JsonObject config;
        try (InputStream in = RenderJobsTest.class.getResourceAsStream("/zambesitotems.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        List<String> common = new ArrayList<>(), clientOnly = new ArrayList<>();
        config.getAsJsonArray("mixins").forEach(e -> common.add(e.getAsString()));
        config.getAsJsonArray("client").forEach(e -> clientOnly.add(e.getAsString()));
        Set<String> all = new HashSet<>(common);
        all.addAll(clientOnly);
        assertEquals(21, common.size() + clientOnly.size());
        // The sum catches a missing or extra entry and the set catches repeats: a name in both
        // lists gives a sum of 21 but a set of 20.
        assertEquals(21, all.size(), "no mixin listed twice");
        for (String name : all) {
            ClassNode node = new ClassNode();
            // The class file path joins package and name, e.g. package a.b and name X give
            // /a/b/X.class; a null stream means the class is not there.
            try (InputStream in = RenderJobsTest.class.getResourceAsStream("/" + pkg.replace('.', '/') + "/" + name + ".class")) {
                assertTrue(in != null, name + " is in the package");
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            // @Mixin has class retention, so ASM puts it among the invisible annotations rather
            // than the visible ones.
            AnnotationNode mixin = node.invisibleAnnotations == null ? null : node.invisibleAnnotations.stream()
                    .filter(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")).findFirst().orElse(null);
            assertTrue(mixin != null, name + " is a @Mixin");
            List<String> targets = new ArrayList<>();
            // An annotation node's values alternate name and value, hence the step of 2; class
            // targets arrive as ASM Types and become dotted names, string targets are kept as they
            // are.
            for (int i = 0; i < mixin.values.size(); i += 2)
                for (Object target : (List<?>) mixin.values.get(i + 1))
                    targets.add(target instanceof Type type ? type.getClassName() : (String) target);
            boolean clientTarget = targets.stream().anyMatch(t -> t.startsWith("net.minecraft.client."));
            // A mixin must sit in the client list exactly when one of its targets is under
            // net.minecraft.client, so nothing client-only is listed for both sides.
            assertEquals(clientTarget, clientOnly.contains(name), name + " targets " + targets);
        }
        // The relative path resolves against the working directory, so this check expects to run
        // from the project root.
        String pom = Files.readString(Path.of("pom.xml"));
        assertTrue(pom.contains("<MixinConfigs>zambesitotems.mixins.json</MixinConfigs>"), "the jar manifest names the config");
    }
}
