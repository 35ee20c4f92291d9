/*
 * Finds vanilla structures near a candidate totem site by replaying structure-set placement and
 * weighted structure selection for nearby chunks. Callers can then test distance to fortresses and
 * overlap with other structures from bounding boxes alone. nearby walks the structure sets of a
 * structure state kept per generator and seed, and gathers candidate start chunks for ring and
 * random-spread placements. For each candidate, start picks structures by weight and keeps the box
 * of the first one that generates. Both steps store results in size-bounded, access-ordered maps
 * wrapped as synchronized maps.
 */
package dev.obrorio.totems.worldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.structures.MineshaftStructure;
import net.minecraft.world.level.levelgen.structure.structures.NetherFortressStructure;

/** Reproduces vanilla's structure selection far enough to know their bounding boxes. */
public final class TotemSiteNeighbors {
	/**
	 * The generator, seed, set and packed chunk together decide what start finds, so all four form
	 * the key.
	 */
	private record Key(Object generator, long seed, StructureSet set, long chunk) {}
	private record Nearby(Structure structure, BoundingBox box) {}
	private record StateKey(Object generator, long seed) {}
	/**
	 * Access order plus the size check evicts the least recently used state once more than 8 are
	 * held.
	 */
	private static final Map<StateKey, ChunkGeneratorStructureState> STATES = Collections.synchronizedMap(new LinkedHashMap<StateKey, ChunkGeneratorStructureState>(8, .75F, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<StateKey, ChunkGeneratorStructureState> e) { return size() > 8; }
	});
	/**
	 * Empty Optionals are stored too, so a chunk with no structure is not recomputed.
	 */
	private static final Map<Key, Optional<Nearby>> CACHE = Collections.synchronizedMap(new LinkedHashMap<Key, Optional<Nearby>>(256, .75F, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<Key, Optional<Nearby>> e) { return size() > 4096; }
	});

	private static Optional<Nearby> start(Structure.GenerationContext c, StructureSet set, ChunkPos pos) {
		Key key = new Key(c.f_226622_(), c.f_226627_(), set, pos.m_45588_());
		Optional<Nearby> cached = CACHE.get(key);
		// Null means never computed; an empty Optional is a stored miss.
		if (cached != null) return cached;
		var entries = new ArrayList<>(set.f_210003_());
		// The random is rebuilt and seeded from the world seed and chunk coordinates on every
		// call, so the pick depends only on those and not on call order.
		WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
		random.m_190068_(c.f_226627_(), pos.f_45578_, pos.f_45579_);
		int total = entries.stream().mapToInt(StructureSet.StructureSelectionEntry::f_210027_).sum();
		Optional<Nearby> result = Optional.empty();
		while (!entries.isEmpty()) {
			int index = 0;
			// Weighted pick. With weights [3, 1] (total 4), n = 2 gives 2 - 3 = -1 and stops at
			// index 0. n = 3 gives 3 - 3 = 0, steps to index 1, then 0 - 1 = -1 and stops.
			int n = random.m_188503_(total);
			while ((n -= entries.get(index).f_210027_()) >= 0) index++;
			// Removing the entry and its weight keeps a structure that fails to generate from
			// being drawn again; the loop ends when every entry is tried.
			var entry = entries.remove(index);
			total -= entry.f_210027_();
			Structure structure = entry.f_210026_().m_203334_();
			// Totem sites never count as neighbours.
			if (structure instanceof TotemSiteStructure) continue;
			var generated = structure.m_226596_(c.f_226621_(), c.f_226622_(), c.f_226623_(), c.f_226624_(),
					c.f_226625_(), c.f_226627_(), pos, 0, c.f_226629_(), structure.m_226559_()::m_203333_);
			// Only the first structure that generates supplies the box; if none does, the empty
			// result is cached.
			if (generated.m_73603_()) {
				result = Optional.of(new Nearby(structure, generated.m_73601_()));
				break;
			}
		}
		CACHE.put(key, result);
		return result;
	}

	/**
	 * reach sets the search radius only when fortressOnly is true.
	 */
	private static List<Nearby> nearby(Structure.GenerationContext c, BoundingBox box, int reach, boolean fortressOnly) {
		var out = new ArrayList<Nearby>();
		// Building the structure state is costly, so it is made once per generator and seed and
		// reused.
		var state = STATES.computeIfAbsent(new StateKey(c.f_226622_(), c.f_226627_()),
				k -> c.f_226622_().m_255169_(c.f_226621_().m_255025_(Registries.f_256998_), c.f_226624_(), c.f_226627_()));
		for (Holder<StructureSet> holder : state.m_255252_()) {
			StructureSet set = holder.m_203334_();
			// Sets made only of totem sites are skipped entirely.
			if (set.f_210003_().stream().allMatch(e -> e.f_210026_().m_203334_() instanceof TotemSiteStructure)) continue;
			if (set.f_210004_() instanceof ConcentricRingsStructurePlacement rings) {
				// Ring-placed sets are never searched for fortresses.
				if (fortressOnly) continue;
				List<ChunkPos> positions = state.m_255182_(rings);
				if (positions == null) continue;
				for (ChunkPos pos : positions) {
					// Only ring positions within 384 blocks of the site center matter.
					if (Math.abs(pos.m_151390_() - box.m_162394_().m_123341_()) > 384 || Math.abs(pos.m_151393_() - box.m_162394_().m_123343_()) > 384) continue;
					start(c, set, pos).ifPresent(out::add);
				}
			} else if (set.f_210004_() instanceof RandomSpreadStructurePlacement placement) {
				boolean nether = set.f_210003_().stream().anyMatch(e -> e.f_210026_().m_203334_() instanceof NetherFortressStructure);
				if (fortressOnly && !nether) continue;
				// The search pads the box by reach for fortress searches, by 112 blocks for sets
				// made only of mineshafts, and by 256 blocks otherwise.
				int search = fortressOnly ? reach : set.f_210003_().stream().allMatch(e -> e.f_210026_().m_203334_() instanceof MineshaftStructure) ? 112 : 256;
				var visited = new HashSet<Long>();
				// floorDiv keeps negative block coordinates in the right chunk: block -1 falls in
				// chunk -1, not 0.
				int minX = Math.floorDiv(box.m_162395_() - search, 16);
				int maxX = Math.floorDiv(box.m_162399_() + search, 16);
				int minZ = Math.floorDiv(box.m_162398_() - search, 16);
				int maxZ = Math.floorDiv(box.m_162401_() + search, 16);
				int spacing = placement.m_205003_();
				// Each placement region of spacing chunks yields one candidate chunk. With spacing
				// 32 and chunks -5 to 10, the regions are -1 and 0.
				for (int rx = Math.floorDiv(minX, spacing); rx <= Math.floorDiv(maxX, spacing); rx++)
					for (int rz = Math.floorDiv(minZ, spacing); rz <= Math.floorDiv(maxZ, spacing); rz++) {
						ChunkPos pos = placement.m_227008_(c.f_226627_(), rx * spacing, rz * spacing);
						// visited drops repeated candidates; a candidate must also lie inside the
						// chunk window and pass the placement's own test against the state.
						if (visited.add(pos.m_45588_()) && pos.f_45578_ >= minX && pos.f_45578_ <= maxX && pos.f_45579_ >= minZ && pos.f_45579_ <= maxZ && placement.m_255071_(state, pos.f_45578_, pos.f_45579_))
							start(c, set, pos).ifPresent(out::add);
					}
			}
		}
		return out;
	}

	public static boolean nearFortress(Structure.GenerationContext c, BoundingBox box) {
		// True when a Nether fortress lies within 256 blocks horizontally.
		return nearby(c, box, 512, true).stream().anyMatch(n -> n.structure instanceof NetherFortressStructure
				&& TotemSites.horizontalDistance(box.m_162395_(), box.m_162398_(), box.m_162399_(), box.m_162401_(),
				n.box.m_162395_(), n.box.m_162398_(), n.box.m_162399_(), n.box.m_162401_()) <= 256.0);
	}

	public static boolean conflicts(Structure.GenerationContext c, BoundingBox box) {
		// The box is padded by 8 blocks horizontally and 4 vertically; x from 0 to 14 becomes -8
		// to 22.
		BoundingBox expanded = new BoundingBox(box.m_162395_() - 8, box.m_162396_() - 4, box.m_162398_() - 8,
				box.m_162399_() + 8, box.m_162400_() + 4, box.m_162401_() + 8);
		// Any nearby vanilla structure reaching into the padded box is a conflict.
		return nearby(c, box, 128, false).stream().anyMatch(n -> n.box.m_71049_(expanded));
	}

	private TotemSiteNeighbors() {}
}
