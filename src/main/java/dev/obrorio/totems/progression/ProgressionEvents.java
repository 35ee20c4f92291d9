/*
 * Holds the server-side Forge event handlers and the /totem and /totems command trees that drive
 * totem progression. Taming a wolf and breeding animals set flags in the player's persistent data,
 * which animalDeeds reads later. offer builds an item count map from the inventory, checks it with
 * OfferingPlan.consume and only then removes the real items. Commands delegate to TotemProgress,
 * TotemService and ItemMastery, and each command reports back to the player through message.
 */
package dev.obrorio.totems.progression;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.obrorio.totems.registry.ModItems;
import dev.obrorio.totems.state.TotemService;
import dev.obrorio.totems.state.TotemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "zambesitotems")
public final class ProgressionEvents {
    public static void message(ServerPlayer player, String text) {
        player.m_5661_(Component.m_237113_(text), false);
    }

    @SubscribeEvent
    public static void tame(AnimalTameEvent event) {
        // Only wolves tamed by a server player count, and this flag is never cleared here.
        if (event.getAnimal() instanceof Wolf && event.getTamer() instanceof ServerPlayer player) {
            player.getPersistentData().m_128379_("TotemWolf", true);
        }
    }

    @SubscribeEvent
    public static void breed(BabyEntitySpawnEvent event) {
        if (event.getCausedByPlayer() instanceof ServerPlayer player) {
            // Entries are keyed by the registry id of the first parent's entity type, so breeding
            // the same species twice still leaves one entry.
            CompoundTag saved = player.getPersistentData().m_128469_("TotemBred");
            String key = ForgeRegistries.ENTITY_TYPES.getKey(event.getParentA().m_6095_()).toString();
            saved.m_128379_(key, true);
            player.getPersistentData().m_128365_("TotemBred", saved);
        }
    }

    /**
     * Needs the wolf flag and at least two different species recorded by breed.
     */
    public static boolean animalDeeds(ServerPlayer player) {
        return player.getPersistentData().m_128471_("TotemWolf")
                && player.getPersistentData().m_128469_("TotemBred").m_128431_().size() >= 2;
    }

    public static boolean offer(ServerPlayer player, Map<String, Integer> recipe) {
        Map<String, Integer> inventory = new HashMap<>();
        // Counts only items whose registry namespace is minecraft and sums their counts per item
        // path; for example, stacks of 32 and 16 diamonds give diamond=48.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            var key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (key != null && key.m_135827_().equals("minecraft")) {
                inventory.merge(key.m_135815_(), stack.m_41613_(), Integer::sum);
            }
        }
        // The map is only a dry run. consume changes this local copy, and the real stacks are
        // shrunk below only after it succeeds, so a short inventory loses nothing.
        if (!OfferingPlan.consume(inventory, recipe)) return false;
        // Each recipe entry is taken from stacks in iteration order until its count is met. The
        // check above ensures enough items exist.
        recipe.forEach((itemName, count) -> {
            var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", itemName));
            int remaining = count;
            for (ItemStack stack : player.m_150109_().f_35974_) {
                if (!stack.m_150930_(item)) continue;
                int taken = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(taken);
                remaining -= taken;
                if (remaining == 0) break;
            }
        });
        return true;
    }

    public static void awaken(ServerPlayer player, TotemType type) {
        message(player, "Activation requirements are tracked automatically. Open your totem guide to see your progress.");
    }

    public static void give(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Registers /totem with the awaken, mastery, reset and energy subcommands. The root here
        // has no requirement, so each subcommand carries its own permission check.
        event.getDispatcher().register(Commands.m_82127_("totem")
                .then(grantCommand("awaken", 0)).then(grantCommand("mastery", 1)).then(resetCommand()).then(energyCommand()));

        // Adds the cooldowns branch to /totem. Brigadier merges nodes registered under the same
        // literal. Both branches only change the executing player.
        event.getDispatcher().register(Commands.m_82127_("totem")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("cooldowns")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("off")
                                .executes(ctx -> cooldowns(ctx.getSource().m_81375_(), true)))
                        .then(Commands.m_82127_("on")
                                .executes(ctx -> cooldowns(ctx.getSource().m_81375_(), false)))));

        event.getDispatcher().register(Commands.m_82127_("totems")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("testkit")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    give(player, new ItemStack(ModItems.EARTH.get()));
                    give(player, new ItemStack(ModItems.SPIRIT.get()));
                    give(player, new ItemStack(ModItems.AIR.get()));
                    give(player, new ItemStack(ModItems.FIRE.get()));
                    give(player, new ItemStack(ModItems.WATER.get()));
                    give(player, new ItemStack(ModItems.DEATH.get()));
                    // Runs awakening and then mastery for every TotemType, between handing out the
                    // totems and the guides. The command result is 1.
                    for (TotemType type : TotemType.values()) {
                        TotemProgress.grant(player, type, false);
                        TotemProgress.grant(player, type, true);
                    }
                    give(player, new ItemStack(ModItems.EARTH_GUIDE.get()));
                    give(player, new ItemStack(ModItems.SPIRIT_GUIDE.get()));
                    give(player, new ItemStack(ModItems.AIR_GUIDE.get()));
                    give(player, new ItemStack(ModItems.FIRE_GUIDE.get()));
                    give(player, new ItemStack(ModItems.WATER_GUIDE.get()));
                    give(player, new ItemStack(ModItems.DEATH_GUIDE.get()));
                    message(player, "All six inactive totems supplied; ultimates unlocked.");
                    return 1;
                })));
    }


    // mode: 0 = awakening, 1 = mastery, 2 = reset
    private static LiteralArgumentBuilder<CommandSourceStack> grantCommand(String name, int mode) {
        // The tree is name, then type, then an optional player. Without the player argument, the
        // command targets the source's own player.
        var command = Commands.m_82127_(name).requires(source -> source.m_6761_(2));
        for (TotemType type : TotemType.values()) {
            // Subcommand names are the enum names in lower case under Locale.ROOT, so they do not
            // depend on the server locale.
            command.then(Commands.m_82127_(type.name().toLowerCase(Locale.ROOT))
                    .executes(ctx -> grant(ctx.getSource().m_81375_(), type, mode))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                            .executes(ctx -> grant(EntityArgument.m_91474_(ctx, "player"), type, mode))));
        }
        return command;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> resetCommand() {
        // Starts from the full-reset branches of mode 2 and adds mastery and awakening
        // sub-branches, giving /totem reset <type> and /totem reset mastery <type>.
        var root = grantCommand("reset", 2);
        for (boolean mastery : new boolean[]{true, false}) {
            var branch = Commands.m_82127_(mastery ? "mastery" : "awakening");
            for (TotemType type : TotemType.values()) {
                branch.then(Commands.m_82127_(type.name().toLowerCase(Locale.ROOT))
                        .executes(ctx -> resetPart(ctx.getSource().m_81375_(), type, mastery))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> resetPart(EntityArgument.m_91474_(ctx, "player"), type, mastery))));
            }
            root.then(branch);
        }
        return root;
    }

    private static int resetPart(ServerPlayer player, TotemType type, boolean mastery) {
        // A mastery reset needs a matching carried item because mastery lives on the item. An
        // awakening reset skips this check.
        if (mastery && ItemMastery.carried(player, type).m_41619_()) {
            message(player, "No matching carried totem to reset.");
            return 0;
        }
        if (mastery) TotemProgress.resetMastery(player, type); else TotemProgress.resetAwakening(player, type);
        message(player, (mastery ? "Selected item's mastery" : "Player awakening") + " reset for " + type.name() + ".");
        return 1;
    }

    private static int grant(ServerPlayer player, TotemType type, int mode) {
        // Mode 1 returns 0 without changing anything when no matching totem is carried.
        if (mode == 1 && ItemMastery.carried(player, type).m_41619_()) {
            message(player, "No matching carried totem. Mastery belongs to an individual item.");
            return 0;
        }
        // Every mode other than 2 is a grant, and only mode 1 grants mastery.
        if (mode == 2) TotemProgress.reset(player, type); else TotemProgress.grant(player, type, mode == 1);
        message(player,
                (mode == 2 ? "Progress reset" : mode == 1 ? "Mastery unlocked" : "Awakening unlocked")
                        + " for " + type.name() + ".");
        return 1;
    }

    private static LiteralArgumentBuilder<CommandSourceStack> energyCommand() {
        // Builds /totem energy off|on [player]; off stores true in TotemEnergyCostsDisabled.
        var root = Commands.m_82127_("energy").requires(s -> s.m_6761_(2));
        for (boolean disabled : new boolean[]{true, false}) {
            root.then(Commands.m_82127_(disabled ? "off" : "on")
                    .executes(ctx -> energy(ctx.getSource().m_81375_(), disabled))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                            .executes(ctx -> energy(EntityArgument.m_91474_(ctx, "player"), disabled))));
        }
        return root;
    }

    public static int energy(ServerPlayer player, boolean disabled) {
        player.getPersistentData().m_128379_("TotemEnergyCostsDisabled", disabled);
        // sync runs after the flag is written so that it picks up the new value.
        TotemService.sync(player);
        message(player, disabled ? "Your totem energy costs are disabled." : "Your totem energy costs are enabled.");
        return 1;
    }

    public static int cooldowns(ServerPlayer player, boolean disabled) {
        player.getPersistentData().m_128379_("TotemCooldownsDisabled", disabled);
        // Disabling also deletes every persistent key that starts with TotemHitReady:. Enabling
        // leaves those keys as they are.
        if (disabled) {
            // Copy the key set so entries can be removed while iterating
            for (String key : new ArrayList<>(player.getPersistentData().m_128431_())) {
                if (key.startsWith("TotemHitReady:")) player.getPersistentData().m_128473_(key);
            }
        }
        // The flag is mirrored into the runtime ledger as well as the persistent data.
        // MasteryCharges.get reads the persistent flag and hands out three fresh charges while it
        // is set.
        TotemService.runtime(player).ledger.setCooldownsDisabled(disabled);
        TotemService.sync(player);
        message(player, disabled ? "Your totem cooldowns are disabled. Energy costs remain." : "Your totem cooldowns are enabled.");
        return 1;
    }

}
