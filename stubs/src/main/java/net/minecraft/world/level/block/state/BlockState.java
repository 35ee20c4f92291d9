// Stand-in for Minecraft's BlockState: only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One block with one value for each of its properties. */
public class BlockState {
    private final StateDefinition<Block, BlockState> definition;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(StateDefinition<Block, BlockState> definition, Map<Property<?>, Comparable<?>> values) {
        this.definition = definition;
        this.values = values;
    }

    public Block m_60734_() { return definition.getOwner(); }
    public boolean m_60713_(Block block) { return definition.getOwner() == block; }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("No property " + property + " on " + m_60734_());
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + m_60734_());
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        BlockState state = definition.state(changed);
        if (state == null) throw new IllegalArgumentException(value + " is not a value of " + property);
        return state;
    }

    /** The block's rotate hook applied to this state. */
    public BlockState m_60717_(Rotation rotation) { return m_60734_().m_6843_(this, rotation); }

    public boolean m_60795_() { return m_60734_().properties().air; }
    public boolean m_155947_() { return m_60734_() instanceof EntityBlock; }
    public boolean m_204336_(TagKey<Block> tag) { return m_60734_().tags().contains(tag); }

    public FluidState m_60819_() {
        return m_60734_() instanceof LiquidBlock liquid ? liquid.fluid().source() : Fluids.EMPTY.source();
    }

    /** Air, a liquid, or a block whose properties mark it replaceable, may be built over. */
    public boolean m_247087_() {
        return m_60795_() || m_60734_() instanceof LiquidBlock || m_60734_().properties().replaceable;
    }

    /** Whether a placement may put its block here. */
    public boolean m_60629_(BlockPlaceContext context) { return m_247087_(); }

    /** What opens a menu for this block at pos: its block entity when that is a menu provider. */
    public MenuProvider m_60750_(Level level, BlockPos pos) {
        return level.m_7702_(pos) instanceof MenuProvider provider ? provider : null;
    }

    public float m_60800_(BlockGetter level, BlockPos pos) { return m_60734_().properties().destroyTime; }

    /**
     * The part of the block one tick of the player's digging breaks: the dig speed over the
     * hardness, over 30 with the tool that makes it drop, else over 100; none when unbreakable.
     */
    public float destroyProgress(net.minecraft.world.entity.player.Player player, BlockGetter level, BlockPos pos) {
        float hardness = m_60800_(level, pos);
        if (hardness < 0) return 0F;
        return player.getDigSpeed(this, pos) / hardness / (player.hasCorrectToolForDrops(this) ? 30 : 100);
    }

    /** The block's outline shape. */
    public VoxelShape outline(BlockGetter level, BlockPos pos) {
        return m_60734_().m_5940_(this, level, pos, CollisionContext.EMPTY);
    }

    /** The shape entities collide with: none for blocks without collision. */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return m_60734_().properties().hasCollision ? outline(level, pos) : Shapes.m_83040_();
    }

    /** Solid: collides and is neither air nor a liquid. */
    public boolean m_280296_() {
        return !m_60795_() && !(m_60734_() instanceof LiquidBlock) && !m_60812_(null, null).m_83281_();
    }

    /** The collision shape fills the whole cube. */
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return full(m_60812_(level, pos)); }

    /** Occludes: the block may occlude and its outline fills the cube. */
    public boolean m_60804_(BlockGetter level, BlockPos pos) {
        return m_60734_().properties().canOcclude && full(outline(level, pos));
    }

    /** The collision shape covers the whole face on that side. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction side) {
        for (AABB b : m_60812_(level, pos).m_83299_()) {
            boolean covers = side == Direction.UP ? b.f_82292_ >= 1 && spans(b.f_82288_, b.f_82291_) && spans(b.f_82290_, b.f_82293_)
                    : side == Direction.DOWN ? b.f_82289_ <= 0 && spans(b.f_82288_, b.f_82291_) && spans(b.f_82290_, b.f_82293_)
                    : side == Direction.NORTH ? b.f_82290_ <= 0 && spans(b.f_82288_, b.f_82291_) && spans(b.f_82289_, b.f_82292_)
                    : side == Direction.SOUTH ? b.f_82293_ >= 1 && spans(b.f_82288_, b.f_82291_) && spans(b.f_82289_, b.f_82292_)
                    : side == Direction.WEST ? b.f_82288_ <= 0 && spans(b.f_82290_, b.f_82293_) && spans(b.f_82289_, b.f_82292_)
                    : b.f_82291_ >= 1 && spans(b.f_82290_, b.f_82293_) && spans(b.f_82289_, b.f_82292_);
            if (covers) return true;
        }
        return false;
    }

    private static boolean spans(double min, double max) { return min <= 0 && max >= 1; }

    private static boolean full(VoxelShape shape) {
        for (AABB b : shape.m_83299_())
            if (spans(b.f_82288_, b.f_82291_) && spans(b.f_82289_, b.f_82292_) && spans(b.f_82290_, b.f_82293_)) return true;
        return false;
    }

    @Override public String toString() {
        String id = m_60734_().toString();
        if (values.isEmpty()) return id;
        return id + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + e.getValue())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
