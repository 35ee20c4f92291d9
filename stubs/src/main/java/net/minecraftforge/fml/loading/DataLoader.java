// Stand-in for the game's data pack loading: reads the data/ folder of the classpath (tags, damage
// types, advancements, loot tables, worldgen and structure templates) with plain JSON and NBT
// reading. Host-only.
package net.minecraftforge.fml.loading;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.ConcentricRingsStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The loaded data. Registries reached through a level's RegistryAccess (damage types, structures,
 * structure sets, biomes) are held in {@link #registries}; the rest in plain maps. Files the
 * classpath does not hold are simply not loaded; an entry naming something unknown is skipped and
 * noted in {@link #notes}.
 */
public final class DataLoader {
    /** The one biome of the host's overworld. */
    public static final ResourceLocation HOST_BIOME = new ResourceLocation("minecraft", "plains");
    private static final ResourceKey<Registry<Biome>> BIOMES = ResourceKey.registry(new ResourceLocation("minecraft", "worldgen/biome"));
    private static final ResourceKey<Registry<Structure>> STRUCTURES = ResourceKey.registry(new ResourceLocation("minecraft", "worldgen/structure"));
    private static final ResourceKey<Registry<Fluid>> FLUIDS = ResourceKey.registry(new ResourceLocation("minecraft", "fluid"));

    /** A configured feature: the feature and its decoded configuration. */
    public record ConfiguredFeature(ResourceLocation id, Feature<?> feature, FeatureConfiguration config) {}
    /** A placed feature: a configured feature with its placement modifiers (kept as JSON). */
    public record PlacedFeature(ResourceLocation id, ConfiguredFeature feature, List<JsonObject> placement) {}
    /** A Forge biome modifier: its type, the biomes it applies to and the placed features it adds. */
    public record BiomeModifier(ResourceLocation id, String type, List<String> biomes, List<ResourceLocation> features, String step) {}

    private static DataLoader current;

    public final RegistryAccess registries = new RegistryAccess();
    public final Registry<DamageType> damageTypes = new Registry.Mapped<>(Registries.f_268580_);
    public final Registry<Biome> biomes = new Registry.Mapped<>(BIOMES);
    public final Registry<Structure> structures = new Registry.Mapped<>(STRUCTURES);
    public final Registry<StructureSet> structureSets = new Registry.Mapped<>(Registries.f_256998_);
    public final Map<ResourceLocation, Advancement> advancements = new TreeMap<>();
    public final Map<ResourceLocation, JsonObject> lootTables = new TreeMap<>();
    public final Map<ResourceLocation, ConfiguredFeature> configuredFeatures = new TreeMap<>();
    public final Map<ResourceLocation, PlacedFeature> placedFeatures = new TreeMap<>();
    public final Map<ResourceLocation, BiomeModifier> biomeModifiers = new TreeMap<>();
    /** Placed features added to each biome by the biome modifiers. */
    public final Map<ResourceLocation, List<PlacedFeature>> biomeFeatures = new TreeMap<>();
    public final StructureTemplateManager templates = new StructureTemplateManager();
    public final Set<ResourceLocation> templateIds = new LinkedHashSet<>();
    /** Tags by registry folder ("blocks", "items", ...) and tag id, with the entry ids they resolved to. */
    public final Map<String, Map<ResourceLocation, Set<ResourceLocation>>> tags = new TreeMap<>();
    /** Per kind of data, the ids read. */
    public final Map<String, List<ResourceLocation>> read = new LinkedHashMap<>();
    /** What was skipped and why. */
    public final List<String> notes = new ArrayList<>();

    /** The data loaded last. */
    public static DataLoader get() {
        if (current == null) throw new IllegalStateException("No data loaded yet");
        return current;
    }

    /** Reads every data file of the classpath and applies the tags to the registered entries. */
    public static DataLoader load(ClassLoader loader) {
        DataLoader data = new DataLoader();
        Map<String, URL> files = list(loader, "data/");
        data.loadAll(files);
        current = data;
        return data;
    }

    private DataLoader() {
        registries.add(damageTypes);
        registries.add(biomes);
        registries.add(structures);
        registries.add(structureSets);
        DamageTypes.VANILLA.forEach((key, type) -> damageTypes.register(key.m_135782_(), type));
        // No worldgen/biome files are read, so this plains biome stays the only biome, where the
        // game fills the biome registry from data packs.
        Biome plains = new Biome(HOST_BIOME);
        plains.tags().add(new ResourceLocation("minecraft", "is_overworld"));
        biomes.register(HOST_BIOME, plains);
    }

    // ---- reading ----

    private void loadAll(Map<String, URL> files) {
        Map<String, Map<ResourceLocation, List<JsonObject>>> tagFiles = new TreeMap<>();
        for (Map.Entry<String, URL> file : files.entrySet()) {
            String[] parts = file.getKey().split("/", 4);
            // Kinds not handled below, such as recipes, are passed over without a note, though the
            // game loads them.
            if (parts.length < 4) continue;
            String namespace = parts[1], kind = parts[2], rest = parts[3];
            try {
                if (kind.equals("tags") && rest.endsWith(".json")) {
                    String folder = tagFolder(rest);
                    String name = rest.substring(folder.length() + 1, rest.length() - 5);
                    tagFiles.computeIfAbsent(folder, f -> new TreeMap<>())
                            .computeIfAbsent(new ResourceLocation(namespace, name), n -> new ArrayList<>()).add(json(file.getValue()));
                } else if (kind.equals("damage_type") && rest.endsWith(".json")) {
                    damageType(id(namespace, rest, ".json"), json(file.getValue()));
                } else if (kind.equals("advancements") && rest.endsWith(".json")) {
                    advancement(id(namespace, rest, ".json"), json(file.getValue()));
                } else if (kind.equals("loot_tables") && rest.endsWith(".json")) {
                    ResourceLocation id = id(namespace, rest, ".json");
                    lootTables.put(id, json(file.getValue()));
                    note("loot_tables", id);
                } else if (kind.equals("structures") && rest.endsWith(".nbt")) {
                    template(id(namespace, rest, ".nbt"), file.getValue());
                }
            } catch (RuntimeException e) {
                notes.add("skipped " + file.getKey() + ": " + e.getMessage());
            }
        }
        // Worldgen in dependency order: features before placed features and biome modifiers,
        // structures before structure sets.
        worldgen(files, "worldgen/configured_feature/", this::configuredFeature);
        worldgen(files, "worldgen/placed_feature/", this::placedFeature);
        worldgen(files, "worldgen/structure/", this::structure);
        worldgen(files, "worldgen/structure_set/", this::structureSet);
        worldgen(files, "forge/biome_modifier/", this::biomeModifier);
        vanillaTags(tagFiles);
        tagFiles.forEach((folder, byId) -> byId.keySet().forEach(id -> applyTag(folder, id, tagFiles)));
    }

    private interface Reader {
        void read(ResourceLocation id, JsonObject json);
    }

    private void worldgen(Map<String, URL> files, String folder, Reader reader) {
        for (Map.Entry<String, URL> file : files.entrySet()) {
            String[] parts = file.getKey().split("/", 3);
            if (parts.length < 3 || !parts[2].startsWith(folder) || !parts[2].endsWith(".json")) continue;
            ResourceLocation id = id(parts[1], parts[2].substring(folder.length()), ".json");
            try {
                reader.read(id, json(file.getValue()));
            } catch (RuntimeException e) {
                notes.add("skipped " + file.getKey() + ": " + e.getMessage());
            }
        }
    }

    private static final List<String> TAG_FOLDERS = List.of("worldgen/biome", "blocks", "items", "fluids", "entity_types", "damage_type");

    private static String tagFolder(String rest) {
        for (String folder : TAG_FOLDERS) if (rest.startsWith(folder + "/")) return folder;
        return rest.substring(0, rest.indexOf('/'));
    }

    private void damageType(ResourceLocation id, JsonObject json) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, id);
        // A missing message_id falls back to the id's path, though the game requires it; scaling,
        // exhaustion and the other fields are not read.
        String message = json.has("message_id") ? json.get("message_id").getAsString() : id.m_135815_();
        damageTypes.register(id, new DamageType(key, message));
        note("damage_type", id);
    }

    private void advancement(ResourceLocation id, JsonObject json) {
        List<String> criteria = new ArrayList<>();
        // Only criterion names are kept; the game also reads parent, requirements, rewards and
        // display.
        if (json.has("criteria")) criteria.addAll(json.getAsJsonObject("criteria").keySet());
        advancements.put(id, new Advancement(id, criteria));
        note("advancements", id);
    }

    private void configuredFeature(ResourceLocation id, JsonObject json) {
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        Feature<?> feature = ForgeRegistries.FEATURES.getValue(type);
        if (feature == null) throw new IllegalArgumentException("unknown feature " + type);
        JsonElement config = json.has("config") ? json.get("config") : new JsonObject();
        configuredFeatures.put(id, new ConfiguredFeature(id, feature, feature.codec().decode(config)));
        note("configured_feature", id);
    }

    private void placedFeature(ResourceLocation id, JsonObject json) {
        JsonElement feature = json.get("feature");
        ConfiguredFeature configured;
        if (feature.isJsonPrimitive()) {
            configured = configuredFeatures.get(new ResourceLocation(feature.getAsString()));
            if (configured == null) throw new IllegalArgumentException("unknown configured feature " + feature.getAsString());
        } else {
            // An inline feature is stored in configuredFeatures under the placed feature's own id,
            // replacing a configured feature file of that id; the game keeps inline features out
            // of the registry.
            configuredFeature(id, feature.getAsJsonObject());
            configured = configuredFeatures.get(id);
        }
        List<JsonObject> placement = new ArrayList<>();
        if (json.has("placement")) for (JsonElement e : json.getAsJsonArray("placement")) placement.add(e.getAsJsonObject());
        placedFeatures.put(id, new PlacedFeature(id, configured, placement));
        note("placed_feature", id);
    }

    private void structure(ResourceLocation id, JsonObject json) {
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        StructureType<?> structureType = ForgeRegistries.registry(Registries.f_256938_).getValue(type);
        if (structureType == null) throw new IllegalArgumentException("unknown structure type " + type);
        structures.register(id, structureType.codec().decode(json));
        note("structure", id);
    }

    private void structureSet(ResourceLocation id, JsonObject json) {
        List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("structures")) {
            JsonObject entry = e.getAsJsonObject();
            ResourceLocation structureId = new ResourceLocation(entry.get("structure").getAsString());
            Structure structure = structures.get(structureId)
                    .orElseThrow(() -> new IllegalArgumentException("unknown structure " + structureId));
            entries.add(new StructureSet.StructureSelectionEntry(Holder.direct(structure),
                    entry.has("weight") ? entry.get("weight").getAsInt() : 1));
        }
        structureSets.register(id, new StructureSet(entries, placement(json.getAsJsonObject("placement"))));
        note("structure_set", id);
    }

    private static StructurePlacement placement(JsonObject json) {
        String type = json.get("type").getAsString();
        return switch (type) {
            // Only namespaced type names match, though the game takes them without namespace too;
            // frequency, exclusion zone, locate offset, spread type and preferred biomes are not
            // read, and a missing salt counts as 0 where the game requires it.
            case "minecraft:random_spread" -> new RandomSpreadStructurePlacement(json.get("spacing").getAsInt(),
                    json.get("separation").getAsInt(), json.has("salt") ? json.get("salt").getAsInt() : 0);
            case "minecraft:concentric_rings" -> new ConcentricRingsStructurePlacement(json.get("distance").getAsInt(),
                    json.get("spread").getAsInt(), json.get("count").getAsInt());
            default -> throw new IllegalArgumentException("unknown placement " + type);
        };
    }

    private void biomeModifier(ResourceLocation id, JsonObject json) {
        String type = json.get("type").getAsString();
        List<String> biomeNames = strings(json.get("biomes"));
        List<ResourceLocation> features = new ArrayList<>();
        for (String name : strings(json.get("features"))) features.add(new ResourceLocation(name));
        String step = json.has("step") ? json.get("step").getAsString() : "";
        biomeModifiers.put(id, new BiomeModifier(id, type, biomeNames, features, step));
        note("biome_modifier", id);
        if (!type.equals("forge:add_features")) {
            notes.add("biome modifier " + id + " of type " + type + " is kept, not applied");
            return;
        }
        for (Biome biome : biomes) {
            // Biome tags from tag files are attached only after all worldgen is read, so a # name
            // here sees only the is_overworld tag set in the constructor; Forge matches against
            // fully bound tags.
            if (!matches(biome, biomeNames)) continue;
            for (ResourceLocation feature : features) {
                PlacedFeature placed = placedFeatures.get(feature);
                if (placed == null) notes.add("biome modifier " + id + " names unknown placed feature " + feature);
                else biomeFeatures.computeIfAbsent(biome.id(), b -> new ArrayList<>()).add(placed);
            }
        }
    }

    private static boolean matches(Biome biome, List<String> names) {
        for (String name : names) {
            if (name.startsWith("#") ? biome.tags().contains(new ResourceLocation(name.substring(1)))
                    : biome.id().equals(new ResourceLocation(name))) return true;
        }
        return false;
    }

    private static List<String> strings(JsonElement element) {
        List<String> out = new ArrayList<>();
        if (element == null) return out;
        if (element.isJsonArray()) for (JsonElement e : element.getAsJsonArray()) out.add(e.getAsString());
        else out.add(element.getAsString());
        return out;
    }

    // ---- structure templates ----

    private void template(ResourceLocation id, URL url) {
        CompoundTag root;
        try (InputStream in = url.openStream()) {
            byte[] bytes = in.readAllBytes();
            InputStream raw = new ByteArrayInputStream(bytes);
            if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) raw = new GZIPInputStream(raw);
            root = NbtIo.read(new DataInputStream(raw));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ListTag size = root.m_128437_("size", 3);
        Vec3i dimensions = new Vec3i(intAt(size, 0), intAt(size, 1), intAt(size, 2));
        List<BlockState> palette = new ArrayList<>();
        // Only a single palette is read and entities are ignored; a template holding several
        // palettes instead yields no blocks here, though the game builds it.
        for (Tag entry : root.m_128437_("palette", 10)) palette.add(state(id, (CompoundTag) entry));
        List<StructureTemplate.StructureBlockInfo> blocks = new ArrayList<>();
        for (Tag entry : root.m_128437_("blocks", 10)) {
            CompoundTag block = (CompoundTag) entry;
            int index = block.m_128451_("state");
            BlockState state = index < palette.size() ? palette.get(index) : null;
            if (state == null) continue;
            ListTag pos = block.m_128437_("pos", 3);
            blocks.add(new StructureTemplate.StructureBlockInfo(new BlockPos(intAt(pos, 0), intAt(pos, 1), intAt(pos, 2)), state,
                    block.m_128441_("nbt") ? block.m_128469_("nbt") : null));
        }
        templates.register(id, new StructureTemplate(dimensions, blocks));
        templateIds.add(id);
        note("structures", id);
    }

    private static int intAt(ListTag list, int index) {
        return index < list.size() && list.get(index) instanceof NumericTag n ? (int) n.m_7061_() : 0;
    }

    /** A palette entry: the named block's state with the listed properties; null (skipped) when unknown. */
    private BlockState state(ResourceLocation template, CompoundTag entry) {
        ResourceLocation name = new ResourceLocation(entry.m_128461_("Name"));
        Block block = ForgeRegistries.BLOCKS.getValue(name);
        if (block == null) {
            notes.add("template " + template + " names unknown block " + name + "; its cells are left out");
            // Those cells are dropped, leaving whatever stands there, where the game reads an
            // unknown block as air.
            return null;
        }
        BlockState state = block.m_49966_();
        CompoundTag properties = entry.m_128469_("Properties");
        for (String key : properties.m_128431_()) {
            Property<?> property = null;
            for (Property<?> p : block.stateDefinition().getProperties()) if (p.getName().equals(key)) property = p;
            if (property == null) notes.add("template " + template + ": " + name + " has no property " + key);
            else state = with(state, property, properties.m_128461_(key));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        for (T candidate : property.getPossibleValues())
            if (valueName(candidate).equals(value)) return state.m_61124_(property, candidate);
        return state;
    }

    private static String valueName(Object value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : value.toString();
    }

    // ---- tags ----

    /**
     * Vanilla tag contents as far as the mod names the tags and the host has the entries: the
     * fluid tags water and lava, the item tag fishes, and the overworld biome tag. Block tags of the host's vanilla
     * blocks are set where those blocks are made (Blocks).
     */
    private void vanillaTags(Map<String, Map<ResourceLocation, List<JsonObject>>> tagFiles) {
        vanillaTag(tagFiles, "fluids", "water", "minecraft:water");
        vanillaTag(tagFiles, "fluids", "lava", "minecraft:lava");
        vanillaTag(tagFiles, "items", "fishes", "minecraft:cod");
        vanillaTag(tagFiles, "worldgen/biome", "is_overworld", HOST_BIOME.toString());
    }

    private static void vanillaTag(Map<String, Map<ResourceLocation, List<JsonObject>>> tagFiles, String folder, String name, String... values) {
        JsonObject json = new JsonObject();
        JsonArray array = new JsonArray();
        for (String value : values) array.add(value);
        json.add("values", array);
        tagFiles.computeIfAbsent(folder, f -> new TreeMap<>())
                .computeIfAbsent(new ResourceLocation("minecraft", name), n -> new ArrayList<>()).add(0, json);
    }

    /** The entry ids of a tag, following #references; files with "replace" drop what came before. */
    private Set<ResourceLocation> resolve(String folder, ResourceLocation id, Map<String, Map<ResourceLocation, List<JsonObject>>> tagFiles, Set<ResourceLocation> visiting) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        List<JsonObject> parts = tagFiles.getOrDefault(folder, Map.of()).get(id);
        if (parts == null) {
            // The reference adds nothing and the referring tag still loads, where the game fails
            // to load the referring tag.
            notes.add("tag " + folder + " #" + id + " is named but not defined");
            return out;
        }
        if (!visiting.add(id)) throw new IllegalStateException("tag " + id + " refers to itself");
        for (JsonObject part : parts) {
            if (part.has("replace") && part.get("replace").getAsBoolean()) out.clear();
            for (JsonElement e : part.getAsJsonArray("values")) {
                // The required flag of an object entry is not read: an unknown entry is noted and
                // skipped either way, where the game fails the whole tag for an unknown required
                // entry.
                String value = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                if (value.startsWith("#")) out.addAll(resolve(folder, new ResourceLocation(value.substring(1)), tagFiles, visiting));
                else out.add(new ResourceLocation(value));
            }
        }
        visiting.remove(id);
        return out;
    }

    private void applyTag(String folder, ResourceLocation id, Map<String, Map<ResourceLocation, List<JsonObject>>> tagFiles) {
        Set<ResourceLocation> entries = resolve(folder, id, tagFiles, new LinkedHashSet<>());
        tags.computeIfAbsent(folder, f -> new TreeMap<>()).put(id, entries);
        note("tags/" + folder, id);
        switch (folder) {
            case "blocks" -> add(folder, id, entries, ForgeRegistries.BLOCKS::getValue, (Block b) -> b.tags().add(TagKey.m_203882_(Registries.f_256747_, id)));
            case "items" -> add(folder, id, entries, ForgeRegistries.ITEMS::getValue, (Item i) -> i.tags().add(TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, id)));
            case "fluids" -> add(folder, id, entries, DataLoader::fluid, (Fluid f) -> f.tags().add(TagKey.m_203882_(FLUIDS, id)));
            case "damage_type" -> add(folder, id, entries, r -> damageTypes.get(r).orElse(null), (DamageType t) -> t.tags().add(TagKey.m_203882_(Registries.f_268580_, id)));
            case "worldgen/biome" -> add(folder, id, entries, r -> biomes.get(r).orElse(null), (Biome b) -> b.tags().add(id));
            // Entity type tags are resolved and their entries looked up, but nothing is attached
            // to the types; the game binds these tags to them.
            case "entity_types" -> add(folder, id, entries, ForgeRegistries.ENTITY_TYPES::getValue, (EntityType<?> t) -> { });
            default -> notes.add("tag folder " + folder + " is kept, not applied (" + id + ")");
        }
    }

    private <T> void add(String folder, ResourceLocation tag, Set<ResourceLocation> entries, Function<ResourceLocation, T> lookup, java.util.function.Consumer<T> apply) {
        for (ResourceLocation entry : entries) {
            T value = lookup.apply(entry);
            if (value == null) notes.add("tag " + folder + " #" + tag + " names unknown " + entry);
            else apply.accept(value);
        }
    }

    private static Fluid fluid(ResourceLocation id) {
        // flowing_water and flowing_lava are not known here and get noted as unknown, though the
        // game's fluid registry has them.
        if (!id.m_135827_().equals("minecraft")) return null;
        return switch (id.m_135815_()) {
            case "water" -> Fluids.WATER;
            case "lava" -> Fluids.LAVA;
            case "empty" -> Fluids.EMPTY;
            default -> null;
        };
    }

    /** The entry ids of a loaded tag ("blocks", "items", ... and its id); empty when not loaded. */
    public Set<ResourceLocation> tagged(String folder, ResourceLocation tag) {
        return tags.getOrDefault(folder, Map.of()).getOrDefault(tag, Set.of());
    }

    // ---- loot ----

    /** Rolls a loot table with a seeded random: each pool's rolls pick entries by weight. */
    public List<ItemStack> rollLoot(ResourceLocation table, long seed) {
        return rollLoot(table, seed, null);
    }

    /** Rolls a loot table for a broken block's state (null: none), which its block_state_property conditions are checked against. */
    public List<ItemStack> rollLoot(ResourceLocation table, long seed, BlockState state) {
        List<ItemStack> out = new ArrayList<>();
        roll(table, new Random(seed), out, 0, state);
        return out;
    }

    /**
     * Whether the conditions of a pool or entry hold: block_state_property against the broken
     * state, survives_explosion always (nothing here explodes loot); others are noted and pass.
     */
    private boolean met(JsonObject part, BlockState state) {
        if (!part.has("conditions")) return true;
        for (JsonElement c : part.getAsJsonArray("conditions")) {
            JsonObject condition = c.getAsJsonObject();
            String type = condition.get("condition").getAsString();
            if (type.equals("minecraft:block_state_property")) {
                if (state == null || !new ResourceLocation(condition.get("block").getAsString()).equals(ForgeRegistries.BLOCKS.getKey(state.m_60734_())))
                    return false;
                // A wanted property must equal a value's name exactly; a {min, max} range, which
                // the game accepts, is not taken here.
                for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet())
                    if (state.getValues().entrySet().stream().noneMatch(v -> v.getKey().getName().equals(wanted.getKey())
                            && valueName(v.getValue()).equals(wanted.getValue().getAsString()))) return false;
            } else if (!type.equals("minecraft:survives_explosion")) notes.add("loot condition " + type + " is not checked");
        }
        return true;
    }

    private void roll(ResourceLocation table, Random random, List<ItemStack> out, int depth, BlockState state) {
        JsonObject json = lootTables.get(table);
        if (json == null) {
            notes.add("loot table " + table + " is not loaded");
            return;
        }
        // Nesting stops past depth 8, adding nothing further, where the game stops only when a
        // table is reached again while it is being rolled.
        if (depth > 8 || !json.has("pools")) return;
        for (JsonElement p : json.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            if (!met(pool, state)) continue;
            // bonus_rolls is not read; the game adds it scaled by luck.
            int rolls = number(pool.get("rolls"), random, 1);
            JsonArray entries = pool.has("entries") ? pool.getAsJsonArray("entries") : new JsonArray();
            int total = 0;
            for (JsonElement e : entries) total += weight(e.getAsJsonObject());
            for (int r = 0; r < rolls && total > 0; r++) {
                int pick = random.nextInt(total);
                for (JsonElement e : entries) {
                    JsonObject entry = e.getAsJsonObject();
                    pick -= weight(entry);
                    if (pick >= 0) continue;
                    // Conditions are checked only after the pick, so a picked entry that fails
                    // gives nothing that roll, whereas the game drops such entries before picking.
                    // Example: A (weight 1, failing) and B (weight 1): here about half the rolls
                    // give nothing, in the game every roll gives B. quality is not read either.
                    if (met(entry, state)) entry(entry, random, out, depth, state);
                    break;
                }
            }
        }
    }

    private void entry(JsonObject entry, Random random, List<ItemStack> out, int depth, BlockState state) {
        String type = entry.has("type") ? entry.get("type").getAsString() : "minecraft:item";
        switch (type) {
            case "minecraft:item" -> {
                ResourceLocation name = new ResourceLocation(entry.get("name").getAsString());
                Item item = ForgeRegistries.ITEMS.getValue(name);
                if (item == null) {
                    notes.add("loot entry names unknown item " + name);
                    return;
                }
                int count = 1;
                if (entry.has("functions")) for (JsonElement f : entry.getAsJsonArray("functions")) {
                    JsonObject function = f.getAsJsonObject();
                    // Only set_count is applied, without its add flag; other functions, such as
                    // apply_bonus, are skipped without a note.
                    if (function.get("function").getAsString().equals("minecraft:set_count")) count = number(function.get("count"), random, 1);
                }
                // The whole count goes into one stack, past the item's stack size if need be,
                // where the game splits it into several stacks.
                if (count > 0) out.add(new ItemStack(item, count));
            }
            case "minecraft:loot_table" -> roll(new ResourceLocation(entry.get("name").getAsString()), random, out, depth + 1, state);
            case "minecraft:empty" -> { }
            default -> notes.add("loot entry type " + type + " is not rolled");
        }
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? Math.max(0, entry.get("weight").getAsInt()) : 1;
    }

    /** A number provider: a constant, or {min, max} picked uniformly. */
    private static int number(JsonElement value, Random random, int fallback) {
        if (value == null) return fallback;
        if (value.isJsonPrimitive()) return (int) Math.floor(value.getAsDouble());
        JsonObject range = value.getAsJsonObject();
        // A binomial provider has neither min/max nor value and gets the fallback, and a min or
        // max that is itself a provider object is not taken; the game samples binomials and nests
        // providers.
        if (range.has("min") && range.has("max")) {
            int min = (int) Math.floor(range.get("min").getAsDouble());
            int max = (int) Math.floor(range.get("max").getAsDouble());
            return max <= min ? min : min + random.nextInt(max - min + 1);
        }
        if (range.has("value")) return (int) Math.floor(range.get("value").getAsDouble());
        return fallback;
    }

    // ---- handing the data to a server ----

    /** Puts the advancements and their criterion names into the server's manager. */
    public void fill(ServerAdvancementManager manager) {
        manager.advancements.clear();
        manager.criteria.clear();
        advancements.forEach((id, advancement) -> {
            manager.advancements.put(id, advancement);
            manager.criteria.put(advancement, new LinkedHashSet<>(advancement.criteria()));
        });
    }

    /** Adds the data registries to a level's (or server's) registry access. */
    public void fill(RegistryAccess access) {
        access.add(damageTypes);
        access.add(biomes);
        access.add(structures);
        access.add(structureSets);
    }

    // ---- files ----

    private void note(String kind, ResourceLocation id) {
        read.computeIfAbsent(kind, k -> new ArrayList<>()).add(id);
    }

    private static ResourceLocation id(String namespace, String path, String suffix) {
        return new ResourceLocation(namespace, path.substring(0, path.length() - suffix.length()));
    }

    private static JsonObject json(URL url) {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every file under root on the classpath (folders and jars), by path; the first holder of a path wins. */
    static Map<String, URL> list(ClassLoader loader, String root) {
        // The first copy of a path wins, where the game lets a later data pack override it, and
        // tag files of one path are not merged across jars or folders as the game merges them.
        Map<String, URL> out = new TreeMap<>();
        try {
            for (Enumeration<URL> e = loader.getResources(root); e.hasMoreElements(); ) {
                URL url = e.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path dir = Path.of(url.toURI());
                    Path base = dir;
                    for (int i = 0; i < root.split("/").length; i++) base = base.getParent();
                    try (Stream<Path> walk = Files.walk(dir)) {
                        for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                            String name = base.relativize(file).toString().replace(File.separatorChar, '/');
                            out.putIfAbsent(name, file.toUri().toURL());
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    try (JarFile jar = new JarFile(Path.of(connection.getJarFileURL().toURI()).toFile())) {
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                            JarEntry entry = entries.nextElement();
                            if (!entry.isDirectory() && entry.getName().startsWith(root))
                                out.putIfAbsent(entry.getName(), new URL("jar:" + connection.getJarFileURL() + "!/" + entry.getName()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return Collections.unmodifiableMap(out);
    }
}
