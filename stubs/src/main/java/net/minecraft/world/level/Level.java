// Stand-in for Minecraft's Level: only what the mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A level held plainly: a map of block states by position (air where unset), the block entities,
 * the loaded chunks, the entity list, the game time, a random, the side and the dimension key.
 * Queries search that state.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = dimension("overworld");

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final int minBuildHeight;
    private final int height;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private long gameTime;
    /** What was played, shown or updated, in order, for the host to pass on and print. */
    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<ShownParticle> particles = new ArrayList<>();
    public final List<BlockPos> blockUpdates = new ArrayList<>();
    public final List<DroppedExperience> experience = new ArrayList<>();

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public record DroppedExperience(double x, double y, double z, int amount) {}
    public record ShownParticle(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz, int count, double speed) {}

    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minBuildHeight, int height, long seed) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
        this.f_46441_ = new LegacyRandomSource(seed);
    }

    /** A dimension key in the minecraft namespace. */
    public static ResourceKey<Level> dimension(String path) {
        return ResourceKey.m_135785_(ResourceKey.<Level>registry(new ResourceLocation("minecraft", "dimension")),
                new ResourceLocation("minecraft", path));
    }

    @Override public int m_141937_() { return minBuildHeight; }
    @Override public int m_141928_() { return height; }

    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public boolean m_5776_() { return f_46443_; }
    /** The registries this level reaches; the host adds them. */
    public RegistryAccess m_9598_() { return registryAccess; }
    public long m_46467_() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    public WorldBorder m_6857_() { return border; }

    // ---- chunks ----

    /** Loads (or finds) the chunk holding pos. */
    public LevelChunk m_46745_(BlockPos pos) {
        return chunks.computeIfAbsent(new ChunkPos(pos), c -> new LevelChunk(this, c));
    }

    public Map<ChunkPos, LevelChunk> chunks() { return chunks; }
    public void unloadChunk(ChunkPos pos) { chunks.remove(pos); }

    /** Inside the build range and the world's horizontal limit. */
    public boolean m_46739_(BlockPos pos) {
        return insideBuildHeight(pos.m_123342_()) && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000;
    }

    /** The chunk holding pos is loaded. */
    public boolean m_46805_(BlockPos pos) { return chunks.containsKey(new ChunkPos(pos)); }

    /** The chunk holding pos is loaded for ticking; every loaded chunk is. */
    public boolean m_46749_(BlockPos pos) { return m_46805_(pos); }

    // ---- blocks ----

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    /** Every set block, by position. */
    public Map<BlockPos, BlockState> blocks() { return blocks; }
    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }

    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos.m_7949_(), state, flags, 16);
    }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        if (!m_46739_(pos)) return false;
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        if (state.m_60795_() && state.m_60734_() == Blocks.f_50016_) blocks.remove(pos); else blocks.put(pos, state);
        m_46745_(pos).m_8092_(true);
        old.m_60734_().m_6810_(old, this, pos, state, false);
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null) existing.setBlockState(state);
        if (existing == null && state.m_60734_() instanceof EntityBlock block) {
            BlockEntity created = block.m_142194_(pos, state);
            if (created != null) setBlockEntity(created);
        }
        m_7260_(pos, old, state, flags);
        if (depth > 0) for (Direction side : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(side);
            BlockState there = m_8055_(neighbor);
            BlockState updated = there.m_60734_().m_7417_(there, side.m_122424_(), state, this, neighbor, pos);
            if (!updated.equals(there)) {
                // A block its neighbour's change turns to air is destroyed, dropping its loot, as the game's shape updates do.
                if (updated.m_60795_() && !there.m_60795_()) net.minecraft.world.level.block.Block.dropResources(there, this, neighbor);
                setBlock(neighbor, updated, flags, depth - 1);
            }
        }
        return true;
    }

    /** Puts a block entity at its own position, replacing any there. */
    public void setBlockEntity(BlockEntity entity) {
        entity.setLevel(this);
        blockEntities.put(entity.pos(), entity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setLevel(null);
    }

    /** Tells watchers that the block at pos changed; the host passes these on. */
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) { blockUpdates.add(pos); }

    // ---- entities ----

    /** Adds an entity to the level, unless it is there already or an EntityJoinLevelEvent listener cancels. */
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity) || entity.m_213877_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    /** Experience a death left at the point (the stand-in keeps the amount instead of orbs). */
    public void dropExperience(double x, double y, double z, int amount) {
        experience.add(new DroppedExperience(x, y, z, amount));
    }

    /**
     * An explosion of the radius at the point, caused by source (the entity exploding) and owner
     * (either may be null). ExplosionEvent.Start may cancel it (null is returned). Affected are the
     * blocks within the radius that are neither air nor liquid and whose explosion resistance is
     * at most radius * 3 (none when a mob explodes and EntityMobGriefingEvent denies it), and the
     * entities other than source within twice the radius. ExplosionEvent.Detonate may thin both
     * lists; then the blocks become air and each entity is hurt and pushed by its nearness.
     */
    public Explosion explode(Entity source, Entity owner, double x, double y, double z, float radius) {
        Explosion explosion = new Explosion(this, source, owner, x, y, z, radius);
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion))) return null;
        Vec3 centre = new Vec3(x, y, z);
        List<BlockPos> blocks = new ArrayList<>();
        boolean griefing = true;
        if (source instanceof Mob) {
            EntityMobGriefingEvent asked = new EntityMobGriefingEvent(source);
            MinecraftForge.EVENT_BUS.post(asked);
            griefing = asked.getResult() != Event.Result.DENY;
        }
        int r = (int) Math.ceil(radius);
        BlockPos at = BlockPos.m_274561_(x, y, z);
        if (griefing) for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            BlockPos pos = at.m_7918_(dx, dy, dz);
            BlockState state = m_8055_(pos);
            if (state.m_60795_() || state.m_60734_() instanceof LiquidBlock) continue;
            if (centre.m_82554_(Vec3.m_82512_(pos)) > radius) continue;
            if (state.m_60734_().properties().explosionResistance <= radius * 3) blocks.add(pos);
        }
        List<Entity> hit = new ArrayList<>();
        for (Entity e : entities())
            if (e != source && e.m_20182_().m_82554_(centre) <= radius * 2) hit.add(e);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, blocks, hit));
        for (BlockPos pos : blocks) m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        for (Entity e : hit) {
            double distance = e.m_20182_().m_82554_(centre);
            double nearness = 1.0 - distance / (radius * 2);
            if (nearness <= 0) continue;
            if (e instanceof LivingEntity) e.m_6469_(e.m_269291_().explosion(source, owner), (float) (nearness * radius * 4 + 1));
            Vec3 away = e.m_20182_().m_82546_(centre);
            if (away.m_82553_() > 1.0E-4) e.m_20256_(e.m_20184_().m_82549_(away.m_82541_().m_82490_(nearness)));
            e.f_19864_ = true;
        }
        return explosion;
    }

    /** Every entity in the level that is not removed. */
    public List<Entity> entities() {
        entities.removeIf(Entity::m_213877_);
        return entities;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities()) if (e.m_19879_() == id) return e;
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof Player p) players.add(p);
        return players;
    }

    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** Entities of the class whose box meets the area and that pass the filter. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities())
            if (type.isInstance(e) && e.m_20191_().m_82381_(area) && filter.test(type.cast(e))) found.add(type.cast(e));
        return found;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area) { return m_6443_(type, area, e -> true); }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB area) { return m_6443_(type, area, e -> true); }

    // ---- collisions ----

    /** The collision shapes of the blocks meeting the box, in world space. */
    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.f_82288_); x <= (int) Math.floor(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y <= (int) Math.floor(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z <= (int) Math.floor(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = m_8055_(pos).m_60812_(this, pos);
                    if (shape.m_83281_()) continue;
                    VoxelShape moved = shape.move(x, y, z);
                    for (AABB part : moved.m_83299_()) if (part.m_82381_(box)) { shapes.add(moved); break; }
                }
        return shapes;
    }

    /** The boxes of entities that others collide with (other than entity) meeting the box. */
    public List<VoxelShape> m_183134_(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (Entity e : entities())
            if (e != entity && e.m_20191_().m_82381_(box) && (entity == null ? e.m_5829_() : entity.m_7337_(e))) shapes.add(Shapes.m_83064_(e.m_20191_()));
        return shapes;
    }

    /** No block and no collidable entity (other than entity) meets the box. */
    public boolean m_45756_(Entity entity, AABB box) {
        return !m_186434_(entity, box).iterator().hasNext() && m_183134_(entity, box).isEmpty();
    }

    /** No block and no collidable entity meets the box. */
    public boolean m_45772_(AABB box) { return m_45756_(null, box); }

    /** The entity's own box is free. */
    public boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }

    // ---- sounds and particles ----

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new PlayedSound(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch));
    }

    public void m_7106_(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new ShownParticle(type, x, y, z, dx, dy, dz, 1, 0));
    }

    // ---- registries ----

    /** Looks up entries of the block registry by id. */
    @SuppressWarnings("unchecked")
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry) {
        return id -> registry.equals(Registries.f_256747_)
                ? Optional.ofNullable((T) ForgeRegistries.BLOCKS.getValue(id)) : Optional.empty();
    }
}
