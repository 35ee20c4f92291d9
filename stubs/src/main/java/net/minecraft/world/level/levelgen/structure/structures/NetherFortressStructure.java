// Stand-in for Minecraft's NetherFortressStructure: only what the mod calls.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/** A vanilla structure the mod recognises by class; the stand-in builds no pieces for it. */
public class NetherFortressStructure extends Structure {
    private final StructureType<?> type;

    public NetherFortressStructure(Structure.StructureSettings settings, StructureType<?> type) {
        super(settings);
        this.type = type;
    }

    /** The stand-in has no generator for this structure's pieces, so it never starts. */
    @Override public Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context) { return Optional.empty(); }

    @Override public StructureType<?> m_213658_() { return type; }
}
