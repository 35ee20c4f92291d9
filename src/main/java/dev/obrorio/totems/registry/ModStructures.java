/*
 * Registers the totem site structure type and its piece type, both under the id totem_site in
 * their own registries.
 */
package dev.obrorio.totems.registry;

import dev.obrorio.totems.worldgen.TotemSitePiece;
import dev.obrorio.totems.worldgen.TotemSiteStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModStructures {
    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.f_256938_, "zambesitotems");
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "zambesitotems");

    /**
     * The outer lambda is the register's supplier, and the inner one is the StructureType itself,
     * whose single method returns TotemSiteStructure.CODEC.
     */
    public static final RegistryObject<StructureType<TotemSiteStructure>> SITE =
            TYPES.register("totem_site", () -> () -> TotemSiteStructure.CODEC);

    /**
     * The piece type builds a TotemSitePiece from a field of the context and the saved tag, which
     * is how stored pieces are read back.
     */
    public static final RegistryObject<StructurePieceType> PIECE =
            PIECES.register("totem_site", () -> (context, tag) -> new TotemSitePiece(context.f_226956_(), tag));

    /**
     * Holds only static registers, so it is not instantiated.
     */
    private ModStructures() {
    }
}
