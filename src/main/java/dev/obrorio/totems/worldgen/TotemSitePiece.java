/*
 * Places one totem site from its kind's template with a given rotation, then rewrites the block
 * entities the template left behind using TotemSiteContents. For kinds other than earth and air,
 * it also fills gaps under the foundation. Rotation, kind and seed are written to the piece tag
 * and read back by the second constructor, so a loaded piece rebuilds the same settings and site
 * identity.
 */
package dev.obrorio.totems.worldgen;

import dev.obrorio.totems.registry.ModStructures;
import dev.obrorio.totems.stand.StandRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class TotemSitePiece extends TemplateStructurePiece {
	/**
	 * Both constructors use this, so new and loaded pieces place with the same settings.
	 */
	private static StructurePlaceSettings settings(Rotation rotation) {
		return new StructurePlaceSettings().m_74379_(rotation).m_74392_(true);
	}

	private final TotemSites.Kind kind;
	private final long seed;

	public TotemSitePiece(StructureTemplateManager manager, TotemSites.Kind kind, BlockPos origin, Rotation rotation, long seed) {
		super(ModStructures.PIECE.get(), 0, manager, kind.template(), kind.template().toString(), settings(rotation), origin);
		this.kind = kind;
		this.seed = seed;
	}

	public TotemSitePiece(StructureTemplateManager manager, CompoundTag tag) {
		// Reads the rotation from the "Rot" key that the save method writes.
		super(ModStructures.PIECE.get(), tag, manager, id -> settings(Rotation.valueOf(tag.m_128461_("Rot"))));
		this.kind = TotemSites.Kind.valueOf(tag.m_128461_("TotemKind"));
		this.seed = tag.m_128454_("SiteSeed");
	}

	@Override
	protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
		super.m_183620_(context, tag);
		tag.m_128359_("Rot", m_6830_().name());
		tag.m_128359_("TotemKind", kind.name());
		tag.m_128356_("SiteSeed", seed);
	}

	@Override
	protected void m_213704_(String marker, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box) {}

	@Override
	public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random,
			BoundingBox box, ChunkPos chunk, BlockPos pivot) {
		// The template is placed first because the block entities to rewrite only exist
		// afterwards.
		super.m_213694_(level, manager, generator, random, box, chunk, pivot);
		for (var block : f_73656_.m_74603_(f_73658_, f_73657_, Blocks.f_50087_)) {
			// Only positions inside the box passed to this call are handled; positions outside it
			// are handled by calls with other boxes.
			if (!box.m_71051_(block.f_74675_())) continue;
			BlockEntity be = level.m_7702_(block.f_74675_());
			if (be != null && block.f_74677_() != null) {
				CompoundTag nbt = TotemSiteContents.prepare(kind, block.f_74677_(), block.f_74675_(), seed);
				// The world position is written into the tag before loading, so the block entity
				// keeps its placed coordinates.
				nbt.m_128405_("x", block.f_74675_().m_123341_());
				nbt.m_128405_("y", block.f_74675_().m_123342_());
				nbt.m_128405_("z", block.f_74675_().m_123343_());
				be.m_142466_(nbt);
				be.m_6596_();
			}
		}
		for (var item : StandRegistry.STANDS.values()) {
			for (var block : f_73656_.m_74603_(f_73658_, f_73657_, item.get())) {
				// Re-apply the site identity to stand block entities after template placement.
				if (!box.m_71051_(block.f_74675_()) || block.f_74677_() == null) continue;
				BlockEntity be = level.m_7702_(block.f_74675_());
				if (be != null) {
					CompoundTag nbt = TotemSiteContents.prepare(kind, block.f_74677_(), block.f_74675_(), seed);
					be.m_142466_(nbt);
					be.m_6596_();
				}
			}
		}
		// Earth and air sites get no foundation fill.
		if (kind != TotemSites.Kind.EARTH && kind != TotemSites.Kind.AIR)
			for (BlockPos local : TotemSites.foundation(kind).blocks()) {
				// Rotates each local foundation offset about the template corner, then shifts it
				// by the piece's template position, matching how the template itself was placed.
				BlockPos p = StructureTemplate
						.m_74593_(local, Mirror.NONE,
						m_6830_(), BlockPos.f_121853_).m_121955_(f_73658_);
				if (!box.m_71051_(p)) continue;
				BlockState material = level.m_8055_(p);
				// If the block at the foundation position fails the state check, a fixed block for
				// the kind is used as fill material instead.
				if (!material.m_280296_())
					material = (kind == TotemSites.Kind.WATER ? Blocks.f_50377_
							: kind == TotemSites.Kind.FIRE ? Blocks.f_50197_
							: kind == TotemSites.Kind.DEATH ? Blocks.f_50259_ : Blocks.f_50222_).m_49966_();
				// Fills at most 3 blocks down, stopping at the first block that is not a fillable
				// gap; flag 2 sends the change to clients without neighbour updates.
				for (int depth = 1; depth <= 3; depth++) {
					BlockPos below = p.m_6625_(depth);
					BlockState state = level.m_8055_(below);
					if (!TotemSites.fillableGap(kind, state.m_60795_(), state.m_60819_().m_205070_(FluidTags.f_13131_)))
						break;
					level.m_7731_(below, material, 2);
				}
			}
	}
}
