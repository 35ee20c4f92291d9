// Stand-in for Minecraft's WorldBorder: only what the mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** A square around a centre, size blocks wide; things inside it are within bounds. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 59999968.0;

    public double centerX() { return centerX; }
    public double centerZ() { return centerZ; }
    public double size() { return size; }
    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public void setSize(double size) { this.size = size; }

    public double minX() { return centerX - size / 2; }
    public double maxX() { return centerX + size / 2; }
    public double minZ() { return centerZ - size / 2; }
    public double maxZ() { return centerZ + size / 2; }

    /** The block reaches inside the border. */
    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > minX() && pos.m_123341_() < maxX()
                && pos.m_123343_() + 1 > minZ() && pos.m_123343_() < maxZ();
    }

    /** The box reaches inside the border. */
    public boolean m_61935_(AABB box) {
        return box.f_82291_ > minX() && box.f_82288_ < maxX() && box.f_82293_ > minZ() && box.f_82290_ < maxZ();
    }
}
