// Stand-in for Minecraft's Path: only what the mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A walk through block positions, with the index of the next one to reach. */
public class Path {
    private final List<BlockPos> nodes;
    private int next;

    public Path(List<BlockPos> nodes) { this.nodes = List.copyOf(nodes); }

    public List<BlockPos> nodes() { return nodes; }

    /** Every node has been reached. */
    public boolean m_77392_() { return next >= nodes.size(); }

    /** Moves on to the following node. */
    public void m_77374_() { next++; }

    /** Where the entity should stand at the next node: the middle of its block's floor. */
    public Vec3 m_77380_(Entity entity) {
        BlockPos node = nodes.get(next);
        return new Vec3(node.m_123341_() + 0.5, node.m_123342_(), node.m_123343_() + 0.5);
    }
}
