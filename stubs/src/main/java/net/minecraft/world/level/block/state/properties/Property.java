// Stand-in for Minecraft's Property: a named block-state property with a finite set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A block-state property. */
public abstract class Property<T extends Comparable<T>> {
    private final Class<T> clazz;
    private final String name;
    private Integer hash;

    protected Property(String name, Class<T> clazz) {
        this.clazz = clazz;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    /** Every value, in a fixed order; the first is the default of a new state definition. */
    public abstract List<T> getPossibleValues();

    /** The name of a value as written in block-state strings. */
    public abstract String getName(T value);

    public abstract Optional<T> getValue(String name);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + clazz + ", values=" + getPossibleValues() + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof Property<?> p && getClass() == p.getClass() && clazz.equals(p.clazz)
            && name.equals(p.name) && getPossibleValues().equals(p.getPossibleValues());
    }

    @Override
    public final int hashCode() {
        if (hash == null) hash = 31 * (31 * clazz.hashCode() + name.hashCode()) + getPossibleValues().hashCode();
        return hash;
    }
}
