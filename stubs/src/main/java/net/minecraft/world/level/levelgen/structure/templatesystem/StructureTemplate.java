// Stand-in for Minecraft's StructureTemplate: only what the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** A saved box of blocks: its size and its blocks at template-local positions. */
public class StructureTemplate {
    private final Vec3i size;
    private final List<StructureBlockInfo> blocks;

    public StructureTemplate() { this(new Vec3i(0, 0, 0), List.of()); }

    public StructureTemplate(Vec3i size, List<StructureBlockInfo> blocks) {
        this.size = size;
        this.blocks = List.copyOf(blocks);
    }

    public Vec3i m_163801_() { return size; }
    public List<StructureBlockInfo> blocks() { return blocks; }

    /** A local position mirrored, then turned by the rotation about the pivot (x and z only). */
    public static BlockPos m_74593_(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        else if (mirror == Mirror.FRONT_BACK) x = -x;
        int px = pivot.m_123341_(), pz = pivot.m_123343_();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> new BlockPos(x, y, z);
        };
    }

    /**
     * The template origin that puts a sizeX by sizeZ footprint, mirrored and rotated, with its
     * lowest corner at pos.
     */
    public static BlockPos m_74587_(BlockPos pos, Mirror mirror, Rotation rotation, int sizeX, int sizeZ) {
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        for (int cx : new int[] {0, sizeX - 1}) for (int cz : new int[] {0, sizeZ - 1}) {
            BlockPos corner = m_74593_(new BlockPos(cx, 0, cz), mirror, rotation, BlockPos.f_121853_);
            minX = Math.min(minX, corner.m_123341_());
            minZ = Math.min(minZ, corner.m_123343_());
        }
        return new BlockPos(pos.m_123341_() - minX, pos.m_123342_(), pos.m_123343_() - minZ);
    }

    private static BlockPos place(BlockPos local, StructurePlaceSettings settings, BlockPos origin) {
        return m_74593_(local, settings.mirror(), settings.rotation(), settings.pivot()).m_121955_(origin);
    }

    /** The box the template fills when placed at origin with the settings. */
    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos origin) {
        BlockPos a = place(BlockPos.f_121853_, settings, origin);
        BlockPos b = place(new BlockPos(Math.max(0, size.m_123341_() - 1), Math.max(0, size.m_123342_() - 1),
                Math.max(0, size.m_123343_() - 1)), settings, origin);
        return new BoundingBox(a.m_123341_(), a.m_123342_(), a.m_123343_(), b.m_123341_(), b.m_123342_(), b.m_123343_());
    }

    /** The template's blocks of that block, at their placed positions. */
    public List<StructureBlockInfo> m_74603_(BlockPos origin, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> found = new ArrayList<>();
        for (StructureBlockInfo info : blocks)
            if (info.f_74676_().m_60713_(block))
                found.add(new StructureBlockInfo(place(info.f_74675_(), settings, origin), info.f_74676_(), info.f_74677_()));
        return found;
    }

    /** Writes the template's blocks that fall inside box, turned as the settings say, with their data. */
    public void place(LevelAccessor level, BlockPos origin, StructurePlaceSettings settings, BoundingBox box) {
        for (StructureBlockInfo info : blocks) {
            BlockPos at = place(info.f_74675_(), settings, origin);
            if (!box.m_71051_(at)) continue;
            BlockState state = info.f_74676_().m_60734_().m_6943_(info.f_74676_(), settings.mirror()).m_60717_(settings.rotation());
            level.m_7731_(at, state, 2);
            BlockEntity entity = level.m_7702_(at);
            if (entity != null && info.f_74677_() != null) {
                CompoundTag data = info.f_74677_().m_6426_();
                data.m_128405_("x", at.m_123341_());
                data.m_128405_("y", at.m_123342_());
                data.m_128405_("z", at.m_123343_());
                entity.m_142466_(data);
            }
        }
    }

    /** One block of a template: position, state and block entity data (or null). */
    public static record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {
    }
}
