// Stand-in for Minecraft's StructurePlaceSettings: only what the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/** How a template is placed: its rotation and mirror about a pivot. */
public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private Mirror mirror = Mirror.NONE;
    private BlockPos pivot = BlockPos.f_121853_;
    /** A flag the mod sets and the stand-in keeps without reading it. */
    private boolean mark74392;

    public StructurePlaceSettings m_74379_(Rotation rotation) { this.rotation = rotation; return this; }
    public StructurePlaceSettings m_74392_(boolean value) { this.mark74392 = value; return this; }

    public Rotation rotation() { return rotation; }
    public Mirror mirror() { return mirror; }
    public BlockPos pivot() { return pivot; }
    public boolean mark74392() { return mark74392; }
}
