// Stand-in for Minecraft's TemplateStructurePiece: only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A piece that places one structure template at a position with placement settings. */
public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String templateName;
    protected StructureTemplate f_73656_;
    protected StructurePlaceSettings f_73657_;
    protected BlockPos f_73658_;

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager manager,
                                  ResourceLocation template, String templateName, StructurePlaceSettings settings, BlockPos origin) {
        super(type, genDepth, manager.getOrCreate(template).m_74633_(settings, origin));
        this.templateName = templateName;
        this.f_73656_ = manager.getOrCreate(template);
        this.f_73657_ = settings;
        this.f_73658_ = origin;
    }

    /** Reads the template id ("Template") and origin ("TPX", "TPY", "TPZ") written by m_183620_. */
    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager manager,
                                  Function<ResourceLocation, StructurePlaceSettings> settingsFor) {
        super(type, tag);
        this.templateName = tag.m_128461_("Template");
        this.f_73658_ = new BlockPos(tag.m_128451_("TPX"), tag.m_128451_("TPY"), tag.m_128451_("TPZ"));
        // The id is built straight from the saved name, while Minecraft's piece gets it from an
        // overridable template-location method.
        ResourceLocation id = new ResourceLocation(templateName);
        this.f_73656_ = manager.getOrCreate(id);
        this.f_73657_ = settingsFor.apply(id);
        this.boundingBox = f_73656_.m_74633_(f_73657_, f_73658_);
    }

    @Override protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("TPX", f_73658_.m_123341_());
        tag.m_128405_("TPY", f_73658_.m_123342_());
        tag.m_128405_("TPZ", f_73658_.m_123343_());
        tag.m_128359_("Template", templateName);
    }

    /** Handles a named marker the template holds at pos. */
    protected abstract void m_213704_(String marker, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box);

    /** Places the template's blocks that fall inside box. */
    @Override public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                                    RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pivot) {
        // This stub ignores random and pivot and never calls m_213704_, while Minecraft's places
        // the template with both and then passes each data marker it finds to that handler.
        f_73656_.place(level, f_73658_, f_73657_, box);
    }

    public Rotation m_6830_() { return f_73657_.rotation(); }
}
