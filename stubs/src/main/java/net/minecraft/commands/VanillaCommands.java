// Stand-in for the few vanilla commands the jobs need (give, summon, tp, gamemode, place, setblock). Host-only.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.minecraft.commands.arguments.CoordinateArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.fml.loading.DataLoader;
import net.minecraftforge.fml.loading.StandInHost;
import net.minecraftforge.registries.ForgeRegistries;

/** Registers the host's vanilla commands; each needs permission level 2, as in the game. */
public final class VanillaCommands {
    private VanillaCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("item", ResourceLocationArgument.id())
                                .executes(c -> give(c, 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        dispatcher.register(Commands.m_82127_("summon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("entity", ResourceLocationArgument.id())
                        .executes(c -> summon(c, false))
                        .then(Commands.m_82129_("x", CoordinateArgument.coordinate())
                                .then(Commands.m_82129_("y", CoordinateArgument.coordinate())
                                        .then(Commands.m_82129_("z", CoordinateArgument.coordinate())
                                                .executes(c -> summon(c, true)))))));
        dispatcher.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("x", CoordinateArgument.coordinate())
                        .then(Commands.m_82129_("y", CoordinateArgument.coordinate())
                                .then(Commands.m_82129_("z", CoordinateArgument.coordinate())
                                        .executes(VanillaCommands::teleport)))));
        LiteralArgumentBuilder<CommandSourceStack> gamemode = Commands.m_82127_("gamemode").requires(s -> s.m_6761_(2));
        for (GameType type : GameType.values())
            gamemode.then(Commands.m_82127_(type.name().toLowerCase(Locale.ROOT)).executes(c -> gamemode(c, type)));
        dispatcher.register(gamemode);
        LiteralArgumentBuilder<CommandSourceStack> place = Commands.m_82127_("place").requires(s -> s.m_6761_(2));
        for (boolean structure : new boolean[]{false, true})
            place.then(Commands.m_82127_(structure ? "structure" : "feature")
                    .then(Commands.m_82129_("id", ResourceLocationArgument.id())
                            .executes(c -> place(c, structure, false))
                            .then(Commands.m_82129_("x", CoordinateArgument.coordinate())
                                    .then(Commands.m_82129_("y", CoordinateArgument.coordinate())
                                            .then(Commands.m_82129_("z", CoordinateArgument.coordinate())
                                                    .executes(c -> place(c, structure, true)))))));
        dispatcher.register(place);
        dispatcher.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("x", CoordinateArgument.coordinate())
                        .then(Commands.m_82129_("y", CoordinateArgument.coordinate())
                                .then(Commands.m_82129_("z", CoordinateArgument.coordinate())
                                        .then(Commands.m_82129_("block", ResourceLocationArgument.id())
                                                .executes(VanillaCommands::setBlock))))));
    }

    /** Sets the block at the position (relative to the source's) to the block's default state. */
    private static int setBlock(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ResourceLocation id = ResourceLocationArgument.getId(context, "block");
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) throw new CommandSyntaxException("Unknown block type '" + id + "'");
        // A console source falls back to the overworld and to 0, 0, 0 here, whereas the game's
        // console stands at the world spawn. Only the block's default state is set, with none of
        // the game's properties, block data or modes.
        ServerLevel level = source.entity != null && source.entity.m_9236_() instanceof ServerLevel l ? l : source.server.m_129783_();
        BlockPos pos = BlockPos.m_274561_(CoordinateArgument.get(context, "x", source.entity != null ? source.entity.m_20185_() : 0),
                CoordinateArgument.get(context, "y", source.entity != null ? source.entity.m_20186_() : 0),
                CoordinateArgument.get(context, "z", source.entity != null ? source.entity.m_20189_() : 0));
        if (level.m_8055_(pos) == block.m_49966_() || !level.m_7731_(pos, block.m_49966_(), 3))
            throw new CommandSyntaxException("Could not set the block");
        tell(source, "Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_());
        return 1;
    }

    private static int give(CommandContext<CommandSourceStack> context, int count) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "target");
        ResourceLocation id = ResourceLocationArgument.getId(context, "item");
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) throw new CommandSyntaxException("Unknown item '" + id + "'");
        // There is no cap on the count here, where the game refuses more than a hundred stacks.
        // The item carries no data, and only one player is targeted.
        int left = count;
        while (left > 0) {
            int size = Math.min(left, Math.max(1, item.maxStackSize()));
            ItemStack stack = new ItemStack(item, size);
            if (!target.m_150109_().m_36054_(stack)) target.m_36176_(stack, false);
            left -= size;
        }
        tell(context.getSource(), "Gave " + count + " [" + id + "] to " + target.profileName);
        return count;
    }

    private static int summon(CommandContext<CommandSourceStack> context, boolean at) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        ResourceLocation id = ResourceLocationArgument.getId(context, "entity");
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) throw new CommandSyntaxException("Unknown entity type '" + id + "'");
        ServerLevel level = source.entity != null && source.entity.m_9236_() instanceof ServerLevel l ? l : source.server.m_129783_();
        double fx = source.entity != null ? source.entity.m_20185_() : 0;
        double fy = source.entity != null ? source.entity.m_20186_() : 0;
        double fz = source.entity != null ? source.entity.m_20189_() : 0;
        double x = at ? CoordinateArgument.get(context, "x", fx) : fx;
        double y = at ? CoordinateArgument.get(context, "y", fy) : fy;
        double z = at ? CoordinateArgument.get(context, "z", fz) : fz;
        // The game also runs a mob's spawn setup when no data is given and refuses a position
        // outside the world. Neither happens here.
        Entity entity = type.m_20615_(level);
        if (entity == null) throw new CommandSyntaxException("Unable to summon " + id);
        entity.m_7678_(x, y, z, entity.m_146908_(), entity.m_146909_());
        if (!level.m_7967_(entity)) throw new CommandSyntaxException("Unable to summon " + id);
        tell(source, "Summoned new " + entity.m_7755_().getString() + " (#" + entity.m_19879_() + ")");
        return 1;
    }

    /**
     * Places a configured feature at the position, or generates a structure's start in the
     * position's chunk and places its pieces (the source's position by default); refused when the
     * feature or the structure's generation declines.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int place(CommandContext<CommandSourceStack> context, boolean structure, boolean at) throws CommandSyntaxException {
        // A player source is required here, while the game places from any source's position. No
        // check is made that the chunks are loaded.
        ServerPlayer player = context.getSource().m_81375_();
        ResourceLocation id = ResourceLocationArgument.getId(context, "id");
        ServerLevel level = player.m_284548_();
        BlockPos pos = BlockPos.m_274561_(at ? CoordinateArgument.get(context, "x", player.m_20185_()) : player.m_20185_(),
                at ? CoordinateArgument.get(context, "y", player.m_20186_()) : player.m_20186_(),
                at ? CoordinateArgument.get(context, "z", player.m_20189_()) : player.m_20189_());
        ChunkGenerator generator = level.m_7726_().generator;
        DataLoader data = DataLoader.get();
        if (!structure) {
            DataLoader.ConfiguredFeature feature = data.configuredFeatures.get(id);
            if (feature == null) throw new CommandSyntaxException("Unknown feature '" + id + "'");
            if (!((Feature) feature.feature()).m_142674_(new FeaturePlaceContext(level, generator, level.f_46441_, pos, feature.config())))
                throw new CommandSyntaxException("Failed to place feature");
        } else {
            Structure found = data.structures.get(id).orElseThrow(() -> new CommandSyntaxException("Unknown structure '" + id + "'"));
            StructureStart start = found.m_226596_(level.m_9598_(), generator, generator.biomeSource(), new RandomState(StandInHost.SEED),
                    data.templates, StandInHost.SEED, new ChunkPos(pos), 0, level, found.m_226559_()::m_203333_);
            if (!start.m_73603_()) throw new CommandSyntaxException("Failed to place structure");
            // Each piece is placed in one call for the start's chunk, while the game places a
            // structure chunk by chunk across its whole area.
            for (StructurePiece piece : start.pieces())
                piece.m_213694_(level, new StructureManager(), generator, level.f_46441_, start.m_73601_(), start.chunk(), pos);
        }
        tell(context.getSource(), "Placed " + (structure ? "structure" : "feature") + " \"" + id + "\" at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_());
        return 1;
    }

    private static int teleport(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Only the source player moves, and only to x, y, z. The game's tp also moves other
        // entities and targets, and takes rotations.
        ServerPlayer player = context.getSource().m_81375_();
        double x = CoordinateArgument.get(context, "x", player.m_20185_());
        double y = CoordinateArgument.get(context, "y", player.m_20186_());
        double z = CoordinateArgument.get(context, "z", player.m_20189_());
        player.m_6021_(x, y, z);
        tell(context.getSource(), String.format(Locale.ROOT, "Teleported %s to %.2f, %.2f, %.2f", player.profileName, x, y, z));
        return 1;
    }

    private static int gamemode(CommandContext<CommandSourceStack> context, GameType type) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        // The game leaves a player already in that mode alone and reports nothing. Here the mode
        // is always set and reported.
        player.f_8941_.gameType = type;
        player.m_6885_();
        String name = type.name().charAt(0) + type.name().substring(1).toLowerCase(Locale.ROOT);
        tell(context.getSource(), "Set own game mode to " + name + " Mode");
        return 1;
    }

    /** Command feedback: chat for a player source, the console otherwise. */
    private static void tell(CommandSourceStack source, String text) {
        // The game's feedback also reaches other operators, while here only the source hears it.
        if (source.entity instanceof ServerPlayer player) player.m_213846_(Component.m_237113_(text));
        else StandInHost.show(text);
    }
}
