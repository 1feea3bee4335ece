// Stand-in for Minecraft's StateHolder: one combination of property values of an owner.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.Property;

/** An immutable combination of property values. */
public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours = Map.of();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (current.equals(value)) return self();
        S next = neighbours.getOrDefault(property, Map.of()).get(value);
        if (next == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        return next;
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    /** The state with the property moved to its next value, wrapping around. */
    public <T extends Comparable<T>> S cycle(Property<T> property) {
        List<T> possible = property.getPossibleValues();
        T current = getValue(property);
        return setValue(property, possible.get((possible.indexOf(current) + 1) % possible.size()));
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    /** Links this state to every state that differs from it in one property. */
    void populateNeighbours(Map<Map<Property<?>, Comparable<?>>, S> all) {
        Map<Property<?>, Map<Comparable<?>, S>> table = new HashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> entry : values.entrySet()) {
            Property<?> property = entry.getKey();
            Map<Comparable<?>, S> row = new HashMap<>();
            for (Comparable<?> value : property.getPossibleValues()) {
                Map<Property<?>, Comparable<?>> key = new LinkedHashMap<>(values);
                key.put(property, value);
                row.put(value, all.get(key));
            }
            table.put(property, row);
        }
        this.neighbours = table;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            sb.append('[');
            sb.append(values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",")));
            sb.append(']');
        }
        return sb.toString();
    }
}
