// Stand-in for Minecraft's StateDefinition: only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

/** Every combination of the owner's property values, one state object per combination. */
public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    StateDefinition(O owner, List<Property<?>> properties,
                    BiFunction<StateDefinition<O, S>, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos)
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> grown = new LinkedHashMap<>(combo);
                    grown.put(property, value);
                    next.add(grown);
                }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos)
            states.put(Collections.unmodifiableMap(combo), factory.apply(this, Collections.unmodifiableMap(combo)));
    }

    public O getOwner() { return owner; }
    public List<Property<?>> getProperties() { return properties; }
    public List<S> getPossibleStates() { return List.copyOf(states.values()); }

    /** The first state, with every property at its first value. */
    public S m_61090_() { return states.values().iterator().next(); }

    /** The state holding exactly these values, or null when they are not all known. */
    public S state(Map<Property<?>, Comparable<?>> values) { return states.get(values); }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /** Adds the properties; a name given twice is refused. */
        public Builder<O, S> m_61104_(Property<?>... added) {
            // Only duplicate names are refused here, unlike Minecraft's builder, which also
            // refuses a property with fewer than two possible values or a name with characters
            // outside its allowed pattern.
            for (Property<?> property : added) {
                for (Property<?> known : properties)
                    if (known.getName().equals(property.getName()))
                        throw new IllegalArgumentException("Duplicate property " + property.getName());
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<StateDefinition<O, S>, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
