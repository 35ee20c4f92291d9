// Stand-in for Minecraft's ServerLevel: only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

/** The server's copy of one dimension, with its server, chunk source and saved data. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minBuildHeight, int height, long seed) {
        super(dimension, false, minBuildHeight, height, seed);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
        this.dataStorage = new DimensionDataStorage(
                DimensionType.m_196975_(dimension, server.m_129843_(LevelResource.f_78182_)).resolve("data").toFile());
    }

    public MinecraftServer m_7654_() { return server; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** Every entity of the level. */
    public Iterable<Entity> m_8583_() { return List.copyOf(entities()); }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayer p) players.add(p);
        return players;
    }

    /** A player may change the block at pos when it lies inside the world and its border. */
    public boolean m_7966_(Player player, BlockPos pos) { return m_46739_(pos) && m_6857_().m_61937_(pos); }

    /**
     * Sends count particles spread by dx, dy, dz to the level's players; returns how many players
     * they were sent to.
     */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed) {
        particles.add(new ShownParticle(type, x, y, z, dx, dy, dz, count, speed));
        return m_6907_().size();
    }

    /**
     * The host's level tick: the game time advances; each entity of the level ticks (over a copy
     * of the list; removed ones are dropped); the players' tracking is brought up to date; each
     * block entity ticks through its block's ticker.
     */
    public void tick() {
        setGameTime(m_46467_() + 1);
        for (Entity e : List.copyOf(entities()))
            if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
        entities();
        chunkSource.f_8325_.updateTracking();
        for (BlockEntity blockEntity : List.copyOf(blockEntities().values())) {
            if (blockEntity.level() != this || m_7702_(blockEntity.pos()) != blockEntity) continue;
            BlockState state = m_8055_(blockEntity.pos());
            if (!(state.m_60734_() instanceof EntityBlock block)) continue;
            BlockEntityTicker<BlockEntity> ticker = ticker(block, state, blockEntity);
            if (ticker != null) ticker.tick(this, blockEntity.pos(), state, blockEntity);
        }
    }

    @SuppressWarnings("unchecked")
    private BlockEntityTicker<BlockEntity> ticker(EntityBlock block, BlockState state, BlockEntity blockEntity) {
        return block.m_142354_(this, state, (BlockEntityType<BlockEntity>) blockEntity.getType());
    }
}
