// Stand-in for Curios's CuriosApi: only what the mod calls.
package top.theillusivec4.curios.api;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.api.event.CurioChangeEvent;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/** Players' curios inventories: each player has the slot types below, made on first ask. */
public final class CuriosApi {
    /** Slot types every player gets, with their slot counts. */
    private static final Map<String, Integer> SLOT_TYPES = Map.of("necklace", 1);
    /**
     * Inventories live only in this map keyed by entity, so nothing is saved or synced, whereas
     * Curios keeps each one in a capability on the entity.
     */
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();
    private static final Map<Item, Multimap<Attribute, AttributeModifier>> MODIFIERS = new IdentityHashMap<>();
    /** Each wearer's curio stacks as the last check saw them, by slot type. */
    private static final Map<LivingEntity, Map<String, ItemStack[]>> LAST_SEEN = new WeakHashMap<>();

    /** The entity's curios inventory; players have one, other entities none. */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Non-players always get an empty optional here, while Curios returns whatever its
        // capability gives, which other entity types can also carry.
        if (!(entity instanceof Player)) return LazyOptional.empty();
        return LazyOptional.of(() -> INVENTORIES.computeIfAbsent(entity, CuriosInventory::new));
    }

    /** Whether the stack may go in the slot: it is not empty and the slot type exists. */
    public static boolean isStackValid(SlotContext slot, ItemStack stack) {
        return SLOT_TYPES.containsKey(slot.identifier()) && admits(slot.identifier(), stack);
    }

    /** A slot takes the items of its tag, curios:<slot id>, as the data pack lists them. */
    private static boolean admits(String identifier, ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_().tags().contains(TagKey.m_203882_(ForgeRegistries.Keys.ITEMS, new ResourceLocation("curios", identifier)));
    }

    /** The attribute modifiers the stack's item gives when worn in the slot (none unless added). */
    public static Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slot, UUID uuid, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> out = LinkedHashMultimap.create();
        // The uuid argument is ignored and only modifiers given through addModifier come back,
        // whereas Curios also asks the item's curio capability for modifiers.
        Multimap<Attribute, AttributeModifier> own = MODIFIERS.get(stack.m_41720_());
        if (own != null && !stack.m_41619_()) out.putAll(own);
        return out;
    }

    /** Makes an item give the modifier when worn in a curio slot. */
    public static void addModifier(Item item, Attribute attribute, AttributeModifier modifier) {
        MODIFIERS.computeIfAbsent(item, i -> LinkedHashMultimap.create()).put(attribute, modifier);
    }

    /**
     * The host's per-tick check on the server: each curio slot whose stack changed since the last
     * check posts a CurioChangeEvent with the old and the new stack.
     */
    public static void detectChanges(LivingEntity entity) {
        ICuriosItemHandler inventory = INVENTORIES.get(entity);
        if (inventory == null) return;
        Map<String, ItemStack[]> seen = LAST_SEEN.computeIfAbsent(entity, e -> new LinkedHashMap<>());
        for (ICurioStacksHandler handler : List.copyOf(inventory.getCurios().values())) {
            IDynamicStackHandler stacks = handler.getStacks();
            ItemStack[] last = seen.computeIfAbsent(handler.getIdentifier(), id -> {
                ItemStack[] empty = new ItemStack[stacks.getSlots()];
                Arrays.fill(empty, ItemStack.f_41583_);
                return empty;
            });
            for (int i = 0; i < Math.min(last.length, stacks.getSlots()); i++) {
                ItemStack now = stacks.getStackInSlot(i);
                if (ItemStack.same(last[i], now)) continue;
                ItemStack before = last[i];
                last[i] = now.copy();
                MinecraftForge.EVENT_BUS.post(new CurioChangeEvent(entity, handler.getIdentifier(), i, before, now));
            }
        }
    }

    private static final class CuriosInventory implements ICuriosItemHandler {
        private final LivingEntity wearer;
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
        private final Set<String> locked = new HashSet<>();

        CuriosInventory(LivingEntity wearer) {
            this.wearer = wearer;
            for (String id : new java.util.TreeSet<>(SLOT_TYPES.keySet())) curios.put(id, new StacksHandler(id, SLOT_TYPES.get(id)));
        }

        @Override
        public LivingEntity getWearer() {
            return wearer;
        }

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            return Collections.unmodifiableMap(curios);
        }

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            return Optional.ofNullable(curios.get(identifier));
        }

        @Override
        public Set<String> getLockedSlots() {
            return locked;
        }

        @Override
        public List<SlotResult> findCurios(String... identifiers) {
            List<String> ids = Arrays.asList(identifiers);
            return find(id -> ids.contains(id), stack -> true);
        }

        @Override
        public List<SlotResult> findCurios(Predicate<ItemStack> filter) {
            return find(id -> true, filter);
        }

        @Override
        public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
            return findCurios(filter).stream().findFirst();
        }

        private List<SlotResult> find(Predicate<String> types, Predicate<ItemStack> filter) {
            List<SlotResult> out = new ArrayList<>();
            for (ICurioStacksHandler handler : curios.values()) {
                if (!types.test(handler.getIdentifier())) continue;
                IDynamicStackHandler stacks = handler.getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    ItemStack stack = stacks.getStackInSlot(i);
                    // Each result is marked visible and not cosmetic, while Curios takes
                    // visibility from the slot's render setting.
                    if (!stack.m_41619_() && filter.test(stack))
                        out.add(new SlotResult(new SlotContext(handler.getIdentifier(), wearer, i, false, true), stack));
                }
            }
            return out;
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            ICurioStacksHandler handler = curios.get(identifier);
            if (handler != null && index >= 0 && index < handler.getSlots()) handler.getStacks().setStackInSlot(index, stack);
        }
    }

    private static final class StacksHandler implements ICurioStacksHandler {
        private final String identifier;
        private final Stacks stacks;

        StacksHandler(String identifier, int slots) {
            this.identifier = identifier;
            this.stacks = new Stacks(identifier, slots);
        }

        @Override
        public String getIdentifier() {
            return identifier;
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return stacks;
        }

        @Override
        public int getSlots() {
            return stacks.getSlots();
        }
    }

    private static final class Stacks implements IDynamicStackHandler {
        private final String identifier;
        private final ItemStack[] stacks;

        Stacks(String identifier, int slots) {
            this.identifier = identifier;
            stacks = new ItemStack[slots];
            Arrays.fill(stacks, ItemStack.f_41583_);
        }

        @Override
        public int getSlots() {
            return stacks.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            stacks[slot] = stack == null ? ItemStack.f_41583_ : stack;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot >= 0 && slot < stacks.length && admits(identifier, stack);
        }
    }

    private CuriosApi() {}
}
