// Stand-in for Minecraft's client launcher: the start, and the console that stands in for the
// game window's keyboard, mouse and chat. Each word calls the stand-in host, never the mod.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.StandInHost;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.api.CuriosApi;

public final class Main {
    /** Starts the host in the run folder (first argument, default "run") and reads console words until quit. */
    public static void main(String[] args) throws IOException {
        StandInHost host = StandInHost.start(Path.of(args.length > 0 ? args[0] : "run"));
        StandInHost.show("Joined the world as " + host.player().m_7755_().getString() + ". Type words; quit ends.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!run(host, line.trim())) break;
        }
        host.stop();
    }

    /** Runs one console line; false once it says quit. */
    public static boolean run(StandInHost host, String line) {
        if (line.isEmpty() || line.startsWith("#")) return true;
        if (line.startsWith("/")) {
            command(host, line.substring(1));
            return true;
        }
        String[] w = line.split("\\s+");
        var mc = host.client();
        try {
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "press" -> hold(mc, w[1], 1);
                case "hold" -> hold(mc, w[1], Integer.parseInt(w[2]));
                case "release" -> {
                    HELD.remove(w[1]);
                    mc.releaseKey(w[1]);
                }
                case "click" -> mc.click(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                case "drag" -> mc.drag(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                case "scroll" -> mc.scroll(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                case "type" -> mc.typeText(line.substring(line.indexOf(' ') + 1));
                case "key" -> mc.keyOnScreen(w[1]);
                case "look" -> {
                    // The mouse turns the client's player, which tells its server self where it faces.
                    var local = mc.f_91074_;
                    local.m_19884_(Float.parseFloat(w[1]) - local.m_146908_(), Float.parseFloat(w[2]) - local.m_146909_());
                    ServerPlayer player = host.player();
                    player.m_146922_(local.m_146908_());
                    player.m_146926_(local.m_146909_());
                }
                case "attack" -> {
                    if (w.length > 1) hold(mc, mc.f_91066_.f_92096_.key().name(), Integer.parseInt(w[1]));
                    else mc.startAttack();
                }
                case "use" -> mc.startUseItem();
                case "wear" -> wear(host.player());
                case "tick" -> {
                    for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick(host);
                }
                case "status" -> status(host);
                case "screen" -> StandInHost.show(mc.describeScreen());
                case "quit" -> { return false; }
                default -> StandInHost.show("Unknown word: " + w[0]);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException ex) {
            StandInHost.show("Incomplete or wrong word: " + line);
        }
        return true;
    }

    /** Keys held down and the ticks left until they are let go: a press lasts one tick, a hold N ticks. */
    private static final Map<String, Integer> HELD = new HashMap<>();

    private static void hold(Minecraft mc, String key, int ticks) {
        HELD.put(key, Math.max(1, ticks));
        mc.pressKey(key);
    }

    private static void tick(StandInHost host) {
        // Each console tick steps the host once and only then counts down held keys, so a key sent
        // with press is still down during that tick and is let go right after it; the real client
        // takes key state from window input events instead.
        host.tick();
        for (var it = HELD.entrySet().iterator(); it.hasNext(); ) {
            var held = it.next();
            held.setValue(held.getValue() - 1);
            if (held.getValue() <= 0) {
                host.client().releaseKey(held.getKey());
                it.remove();
            }
        }
    }

    private static void command(StandInHost host, String command) {
        ServerPlayer player = host.player();
        try {
            // The command runs as the player at permission level 4 whatever that player's rights,
            // unlike the game, which gives a player's chat commands that player's own permission
            // level.
            host.server().commands.dispatcher.execute(command, new CommandSourceStack(player, host.server(), 4));
        } catch (Exception ex) {
            StandInHost.show("[chat] " + (ex.getMessage() == null ? "Unknown or incomplete command" : ex.getMessage()));
        }
    }

    /** Moves the main-hand stack into the Curios necklace slot, as dragging it there would. */
    private static void wear(ServerPlayer player) {
        ItemStack held = player.m_21205_();
        CuriosApi.getCuriosInventory(player).ifPresent(curios -> curios.getStacksHandler("necklace").ifPresent(slot -> {
            if (!slot.getStacks().getStackInSlot(0).m_41619_() || !slot.getStacks().isItemValid(0, held)) {
                StandInHost.show("The necklace slot does not take that.");
                return;
            }
            slot.getStacks().setStackInSlot(0, held);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            StandInHost.show("Wearing " + held + ".");
        }));
    }

    private static void status(StandInHost host) {
        ServerPlayer player = host.player();
        StandInHost.show(describe(player));
        for (Entity entity : player.m_9236_().m_6443_(Entity.class, player.m_20191_().m_82400_(16), e -> e != player))
            StandInHost.show("  " + describe(entity));
    }

    private static String describe(Entity e) {
        StringBuilder b = new StringBuilder();
        b.append(e.m_6095_() == null ? "?" : e.m_6095_().id()).append(" #").append(e.m_19879_()).append(' ').append(e.m_7755_().getString())
                .append(String.format(Locale.ROOT, " at %.2f %.2f %.2f motion %.3f %.3f %.3f",
                        e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_20184_().f_82479_, e.m_20184_().f_82480_, e.m_20184_().f_82481_));
        if (e instanceof LivingEntity living) {
            b.append(String.format(Locale.ROOT, " health %.1f/%.1f", living.m_21223_(), living.m_21233_()));
            if (living.airSupply() < living.m_6062_()) b.append(" air ").append(living.airSupply()).append('/').append(living.m_6062_());
            if (living.m_6060_()) b.append(" burning");
            for (MobEffectInstance effect : living.activeEffects())
                b.append(" effect ").append(ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_())).append(" x").append(effect.m_19564_() + 1).append(' ').append(effect.m_19557_()).append('t');
        }
        if (e instanceof net.minecraft.world.entity.item.ItemEntity item) b.append(" item ").append(item.item());
        if (e instanceof ServerPlayer p) {
            b.append(" hand ").append(p.m_21205_());
            CuriosApi.getCuriosInventory(p).ifPresent(c -> c.getStacksHandler("necklace")
                    .ifPresent(s -> b.append(" necklace ").append(s.getStacks().getStackInSlot(0)).append(' ').append(s.getStacks().getStackInSlot(0).m_41783_())));
        }
        if (!e.getPersistentData().m_128431_().isEmpty()) b.append(" data ").append(e.getPersistentData().m_128431_());
        return b.toString();
    }

    private Main() {}
}
