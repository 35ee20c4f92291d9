/*
 * Searches near the generation context's chunk for a template origin for a totem site. It draws up
 * to 12 candidates (48 for spirit sites) from the context's random and returns the first that
 * passes every check. Height is chosen per kind: a random deep level for earth, a random sky level
 * for air, a random open floor in a sampled column for fire, and the ocean-floor heightmap
 * otherwise. Candidates are then filtered by build limits, kind rules, the biome test, foundation
 * support and clearance, fortress distance for fire, and overlap with vanilla structures. Sampled
 * noise columns are kept in a per-call map.
 */
package dev.obrorio.totems.worldgen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.core.Vec3i;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** Samples only deterministic terrain; unloaded chunks stay unloaded. */
public final class TotemSitePlacement {
	public static Optional<BlockPos> find(Structure.GenerationContext c, TotemSites.Kind kind, StructureTemplate template, Rotation rotation) {
		Vec3i size = template.m_163801_();
		TotemSites.Foundation foundation = TotemSites.foundation(kind);
		var samples = new HashMap<Long, NoiseColumn>();
		// A 90-degree rotation swaps the footprint axes. A 9x15 template then centres with width
		// 15, so a spirit site gets x = centre - 7, plus up to ±6 of jitter.
		int width = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90 ? size.m_123343_() : size.m_123341_();
		int length = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90 ? size.m_123341_() : size.m_123343_();
		// The first attempt uses the chunk's anchor with no jitter and draws nothing; later
		// attempts shift by nextInt(49) - 24, so a draw of 0 gives -24 and 48 gives +24.
		for (int attempt = 0; attempt < (kind == TotemSites.Kind.SPIRIT ? 48 : 12); attempt++) {
			int x = c.f_226628_().m_45604_() + (attempt == 0 ? 0 : c.f_226626_().m_188503_(49) - 24);
			int z = c.f_226628_().m_45605_() + (attempt == 0 ? 0 : c.f_226626_().m_188503_(49) - 24);
			if (kind == TotemSites.Kind.SPIRIT) {
				x = c.f_226628_().m_151390_() - width / 2 + (attempt == 0 ? 0 : c.f_226626_().m_188503_(13) - 6);
				z = c.f_226628_().m_151393_() - length / 2 + (attempt == 0 ? 0 : c.f_226626_().m_188503_(13) - 6);
			}
			// Earth y runs from -54 to -32 before the foundation floor is subtracted. Air y runs
			// from 150 to 291 minus the template height, so the top block is at or below 290.
			int y;
			if (kind == TotemSites.Kind.EARTH)
				// Earth sites go at a random depth deep underground.
				y = -54 + c.f_226626_().m_188503_(23) - foundation.floor();
			else if (kind == TotemSites.Kind.AIR)
				y = 150 + c.f_226626_().m_188503_(141 - size.m_123342_() + 1);
			else if (kind == TotemSites.Kind.FIRE) {
				NoiseColumn col = column(c, samples, x + width / 2, z + length / 2);
				var floors = new ArrayList<Integer>();
				// Every y from 30 to 100 is a floor when the block below passes the state check,
				// holds no fluid and is not the excluded block, and the template's full height
				// above it is open.
				for (int py = 30; py <= 100; py++) {
					if (!col.m_183556_(py - 1).m_280296_() || !col.m_183556_(py - 1).m_60819_().m_76178_()
							|| col.m_183556_(py - 1).m_60713_(Blocks.f_50752_)) continue;
					boolean open = true;
					for (int gap = 0; gap < size.m_123342_(); gap++)
						if (!col.m_183556_(py + gap).m_60795_()) { open = false; break; }
					if (open) floors.add(py);
				}
				// No open floor in this column; try another position.
				if (floors.isEmpty()) continue;
				// Subtracting the foundation floor puts the foundation's floor row on the chosen
				// open floor.
				y = floors.get(c.f_226626_().m_188503_(floors.size())) - foundation.floor();
			} else {
				// Other kinds take the ocean-floor heightmap at the footprint centre, so water
				// sites start on the seabed.
				int ground = c.f_226622_().m_214096_(x + width / 2, z + length / 2,
						Heightmap.Types.OCEAN_FLOOR_WG, c.f_226629_(), c.f_226624_());
				y = ground - foundation.floor();
			}
			BlockPos origin = StructureTemplate
					.m_74587_(new BlockPos(x, y, z), Mirror.NONE,
					rotation, size.m_123341_(), size.m_123343_());
			var box = template.m_74633_(new StructurePlaceSettings().m_74379_(rotation), origin);
			// Boxes within 2 blocks of the minimum or maximum build height are rejected.
			if (box.m_162396_() < c.f_226629_().m_141937_() + 2 || box.m_162400_() >= c.f_226629_().m_151558_() - 2) continue;
			// Death sites need their centre at least 1024 blocks from the world origin; the
			// squares are taken as long to avoid int overflow. Centre (700, 800) gives 1,130,000,
			// which passes; (700, 700) gives 980,000 and is rejected.
			if (kind == TotemSites.Kind.DEATH
					&& (long) box.m_162394_().m_123341_() * box.m_162394_().m_123341_()
					+ (long) box.m_162394_().m_123343_() * box.m_162394_().m_123343_() < 1024L * 1024L) continue;
			if (kind == TotemSites.Kind.WATER && !TotemSites.submerged(y, size.m_123342_(), c.f_226622_().m_6337_())) continue;
			BlockPos center = box.m_162394_();
			boolean valid = true;
			// An earth site needs the world surface above its centre to be more than 4 blocks
			// above the box top.
			if (kind == TotemSites.Kind.EARTH && c.f_226622_()
					.m_214096_(center.m_123341_(), center.m_123343_(), Heightmap.Types.WORLD_SURFACE_WG,
					c.f_226629_(), c.f_226624_()) <= box.m_162400_() + 4) continue;
			// The biome is sampled in quart coordinates two blocks above the foundation floor at
			// the box centre.
			if (!c.f_226630_().test(c.f_226623_()
					.m_203407_(QuartPos.m_175400_(center.m_123341_()),
							QuartPos.m_175400_(y + foundation.floor() + 2),
							QuartPos.m_175400_(center.m_123343_()),
							c.f_226624_().m_224579_()))) valid = false;
			if (valid && kind != TotemSites.Kind.EARTH && kind != TotemSites.Kind.AIR)
				for (BlockPos local : foundation.blocks()) {
					BlockPos p = StructureTemplate
							.m_74593_(local, Mirror.NONE, rotation, BlockPos.f_121853_)
							.m_121955_(origin);
					NoiseColumn col = column(c, samples, p.m_123341_(), p.m_123343_());
					int gap = 0;
					while (gap <= 3 && TotemSites.fillableGap(kind, col.m_183556_(p.m_123342_() - 1 - gap).m_60795_(),
							col.m_183556_(p.m_123342_() - 1 - gap).m_60819_().m_205070_(FluidTags.f_13131_))) gap++;
					BlockState floor = col.m_183556_(p.m_123342_() - 1 - gap);
					if (!TotemSites.supported(gap, floor.m_280296_(), !floor.m_60819_().m_76178_())
							|| floor.m_204336_(BlockTags.f_13035_) || floor.m_60713_(Blocks.f_50752_)) { valid = false; break; }
				}
			if (valid && kind != TotemSites.Kind.EARTH)
				foundation: for (TotemSites.Column span : foundation.clearance()) {
					BlockPos local = StructureTemplate
							.m_74593_(new BlockPos(span.x(), 0, span.z()), Mirror.NONE,
							rotation, BlockPos.f_121853_).m_121955_(origin);
					NoiseColumn col = column(c, samples, local.m_123341_(), local.m_123343_());
					int min = y + TotemSites.clearanceMin(kind, span.min(), foundation.floor());
					int max = y + span.max();
					if (!TotemSites.clearColumn(min, max, py -> {
						BlockState state = col.m_183556_(py);
						if (kind == TotemSites.Kind.WATER) return state.m_60819_().m_205070_(FluidTags.f_13131_);
						if (kind == TotemSites.Kind.AIR) return state.m_60795_();
						return state.m_60795_() || state.m_204336_(BlockTags.f_13035_)
								|| state.m_204336_(BlockTags.f_13106_) || state.m_60713_(Blocks.f_50191_);
					})) { valid = false; break foundation; }
				}
			// Fire sites must have a fortress within 256 blocks.
			if (valid && kind == TotemSites.Kind.FIRE && !TotemSiteNeighbors.nearFortress(c, box)) valid = false;
			// The overlap check runs last, only once every other check has passed.
			if (valid && !TotemSiteNeighbors.conflicts(c, box)) return Optional.of(origin);
		}
		// Empty once every attempt has failed.
		return Optional.empty();
	}

	private static NoiseColumn column(Structure.GenerationContext c, Map<Long, NoiseColumn> cache, int x, int z) {
		// Columns are keyed by packed x and z, so repeated samples of one column within a call
		// reuse the same noise column.
		return cache.computeIfAbsent(ChunkPos.m_45589_(x, z),
				k -> c.f_226622_().m_214184_(x, z, c.f_226629_(), c.f_226624_()));
	}

	private TotemSitePlacement() {}
}
