// Stand-in for Minecraft's StructureSet: only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** Structures drawn by weight at the chunks a placement picks. */
public record StructureSet(List<StructureSelectionEntry> f_210003_, StructurePlacement f_210004_) {
    public static record StructureSelectionEntry(Holder<Structure> f_210026_, int f_210027_) {
    }
}
