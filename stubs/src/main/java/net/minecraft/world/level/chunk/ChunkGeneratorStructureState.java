// Stand-in for Minecraft's ChunkGeneratorStructureState: only what the mod calls.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;

/** A generator's structure sets for one seed, with the ring positions worked out once. */
public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final BiomeSource biomeSource;
    private final long seed;
    private final List<Holder<StructureSet>> sets;
    private final Map<ConcentricRingsStructurePlacement, List<ChunkPos>> rings = new HashMap<>();

    public ChunkGeneratorStructureState(RandomState randomState, BiomeSource biomeSource, long seed, List<Holder<StructureSet>> sets) {
        this.randomState = randomState;
        this.biomeSource = biomeSource;
        this.seed = seed;
        this.sets = List.copyOf(sets);
    }

    public RandomState randomState() { return randomState; }
    public BiomeSource biomeSource() { return biomeSource; }
    public long seed() { return seed; }

    /** The structure sets that may generate. */
    public List<Holder<StructureSet>> m_255252_() { return sets; }

    /** The start chunks of a ring placement, or null for a placement none of the sets uses. */
    public List<ChunkPos> m_255182_(ConcentricRingsStructurePlacement placement) {
        boolean used = sets.stream().anyMatch(set -> set.m_203334_().f_210004_() == placement);
        if (!used) return null;
        return rings.computeIfAbsent(placement, p -> p.positions(seed));
    }
}
