// Stand-in for Minecraft's Structure: only what the mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/** A kind of generated structure, with the biomes it may start in. */
public abstract class Structure {
    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) { this.settings = settings; }

    /** The settings field of a structure's JSON codec. */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(structure -> structure.settings);
    }

    public StructureSettings settings() { return settings; }

    /** The biomes this structure may start in. */
    public HolderSet<Biome> m_226559_() { return settings.biomes(); }

    /** Where and how the structure starts around the context's chunk, if it does. */
    public abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    public abstract StructureType<?> m_213658_();

    /**
     * Generates a start at the chunk: the found stub's pieces when its position's biome passes the
     * test, else a start without pieces.
     */
    public StructureStart m_226596_(RegistryAccess registries, ChunkGenerator generator, BiomeSource biomes, RandomState randomState,
                                    StructureTemplateManager templates, long seed, ChunkPos chunk, int references,
                                    LevelHeightAccessor heights, Predicate<Holder<Biome>> validBiome) {
        GenerationContext context = new GenerationContext(registries, generator, biomes, randomState, templates, seed, chunk, heights, validBiome);
        Optional<GenerationStub> stub = m_214086_(context);
        List<StructurePiece> pieces = new ArrayList<>();
        if (stub.isPresent()) {
            BlockPos at = stub.get().position();
            Holder<Biome> biome = biomes.m_203407_(QuartPos.m_175400_(at.m_123341_()), QuartPos.m_175400_(at.m_123342_()),
                    QuartPos.m_175400_(at.m_123343_()), randomState.m_224579_());
            if (validBiome.test(biome)) {
                StructurePiecesBuilder builder = new StructurePiecesBuilder();
                stub.get().generator().accept(builder);
                pieces.addAll(builder.pieces());
            }
        }
        return new StructureStart(this, chunk, references, pieces);
    }

    /** What generation of a structure start can reach; the random is seeded from the seed and chunk. */
    public static record GenerationContext(RegistryAccess f_226621_, ChunkGenerator f_226622_, BiomeSource f_226623_,
                                           RandomState f_226624_, StructureTemplateManager f_226625_, WorldgenRandom f_226626_,
                                           long f_226627_, ChunkPos f_226628_, LevelHeightAccessor f_226629_,
                                           Predicate<Holder<Biome>> f_226630_) {
        public GenerationContext(RegistryAccess registries, ChunkGenerator generator, BiomeSource biomes, RandomState randomState,
                                 StructureTemplateManager templates, long seed, ChunkPos chunk, LevelHeightAccessor heights,
                                 Predicate<Holder<Biome>> validBiome) {
            this(registries, generator, biomes, randomState, templates, seeded(seed, chunk), seed, chunk, heights, validBiome);
        }

        private static WorldgenRandom seeded(long seed, ChunkPos chunk) {
            WorldgenRandom random = new WorldgenRandom(new LegacyRandomSource(0L));
            random.m_190068_(seed, chunk.f_45578_, chunk.f_45579_);
            return random;
        }
    }

    /** A found start position and what adds its pieces. */
    public static record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }

    /**
     * A structure's settings: the biomes it may start in, read from the JSON "biomes" field as one
     * name or a list of names (a biome id, or "#name" for the biomes tagged name).
     */
    public static record StructureSettings(HolderSet<Biome> biomes, List<String> names) {
        public static final MapCodec<StructureSettings> CODEC = MapCodec.of(object -> {
            JsonElement field = object.get("biomes");
            List<String> names = new ArrayList<>();
            if (field != null && field.isJsonArray()) for (JsonElement e : field.getAsJsonArray()) names.add(e.getAsString());
            else if (field != null) names.add(field.getAsString());
            return of(names);
        }, (settings, object) -> {
            JsonArray array = new JsonArray();
            settings.names().forEach(array::add);
            object.add("biomes", array);
        });

        /** Settings whose biomes are the named ones. */
        public static StructureSettings of(List<String> names) {
            Set<ResourceLocation> ids = new HashSet<>();
            for (String name : names) if (!name.startsWith("#")) ids.add(new ResourceLocation(name));
            List<String> tags = names.stream().filter(n -> n.startsWith("#")).map(n -> n.substring(1)).toList();
            HolderSet<Biome> set = holder -> ids.contains(holder.m_203334_().id())
                    || holder.m_203334_().tags().stream().anyMatch(t -> tags.contains(t.toString()));
            return new StructureSettings(set, List.copyOf(names));
        }
    }
}
