// Stand-in for Minecraft's DefaultedMappedRegistry: a mapped registry that answers unknown ids with a default entry.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

/** Unknown ids, values and int ids resolve to the default entry (air, empty fluid); getOptional/containsKey do not. */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> {
    private final Identifier defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = Identifier.withDefaultNamespace(defaultKey);
    }

    @Override
    public @Nullable Identifier getKey(T value) {
        Identifier id = super.getKey(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public int getId(@Nullable T value) {
        int id = super.getId(value);
        return id >= 0 ? id : super.getId(super.getValue(defaultKey));
    }

    @Override
    public @Nullable T byId(int id) {
        T value = super.byId(id);
        return value != null ? value : super.getValue(defaultKey);
    }

    @Override
    public @Nullable T getValue(@Nullable Identifier id) {
        T value = super.getValue(id);
        return value != null ? value : super.getValue(defaultKey);
    }
}
