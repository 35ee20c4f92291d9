// Stand-in for Minecraft's StructurePieceSerializationContext: only what the mod calls.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** What loading and saving structure pieces can reach: the template manager. */
public record StructurePieceSerializationContext(StructureTemplateManager f_226956_) {
}
