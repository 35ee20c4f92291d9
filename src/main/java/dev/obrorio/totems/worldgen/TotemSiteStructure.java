/*
 * Defines a worldgen structure whose totem kind comes from a codec string. Generation loads that
 * kind's template, asks TotemSitePlacement for an origin, and emits one TotemSitePiece there. The
 * settings and kind are fixed at construction.
 */
package dev.obrorio.totems.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.obrorio.totems.registry.ModStructures;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** A totem site built from a single structure template. */
public final class TotemSiteStructure extends Structure {
    /**
     * The kind is serialised as its lower-case id, which the constructor upper-cases back, so
     * "fire" round-trips to FIRE.
     */
    public static final Codec<TotemSiteStructure> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Structure.m_226567_(instance),
            Codec.STRING.fieldOf("totem").forGetter(structure -> structure.kind.id())
    ).apply(instance, TotemSiteStructure::new));

    public final TotemSites.Kind kind;

    public TotemSiteStructure(final Structure.StructureSettings settings, final String kind) {
        super(settings);
        // An id that names no Kind makes valueOf throw IllegalArgumentException, so a bad codec
        // value fails construction.
        this.kind = TotemSites.Kind.valueOf(kind.toUpperCase(Locale.ROOT));
    }

    @Override
    public Optional<Structure.GenerationStub> m_214086_(final Structure.GenerationContext context) {
        final Optional<StructureTemplate> template = context.f_226625_().m_230407_(kind.template());
        // With no template for the kind, or no origin from find, the result is empty and nothing
        // generates here.
        if (template.isEmpty()) return Optional.empty();
        final Rotation rotation = Rotation.m_221990_(context.f_226626_());
        // The stub position comes from the rotated template at origin, offset by origin's
        // m_123342_ value plus the foundation floor plus 2. The piece gets the same origin and
        // rotation.
        return TotemSitePlacement.find(context, kind, template.get(), rotation).map(origin -> new Structure.GenerationStub(
                template.get().m_74633_(new StructurePlaceSettings().m_74379_(rotation), origin)
                        .m_162394_().m_175288_(origin.m_123342_() + TotemSites.foundation(kind).floor() + 2),
                builder -> builder.m_142679_(new TotemSitePiece(
                        context.f_226625_(), kind, origin, rotation, context.f_226627_()))));
    }

    @Override
    public StructureType<?> m_213658_() { return ModStructures.SITE.get(); }
}
