// Stand-in for Minecraft's DefaultedMappedRegistry: a mapped registry with a default entry.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.jspecify.annotations.Nullable;

/** Unknown ids, keys and int ids resolve to the default entry once it is registered. */
public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Identifier defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = Identifier.parse(defaultKey);
    }

    @Override
    public Identifier getDefaultKey() {
        return defaultKey;
    }

    private @Nullable T defaultValue() {
        return super.getValue(defaultKey);
    }

    @Override
    public @Nullable Identifier getKey(T value) {
        Identifier id = super.getKey(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public int getId(@Nullable T value) {
        int id = super.getId(value);
        return id >= 0 ? id : super.getId(defaultValue());
    }

    @Override
    public @Nullable T byId(int id) {
        T value = super.byId(id);
        return value != null ? value : defaultValue();
    }

    @Override
    public @Nullable T getValue(@Nullable ResourceKey<T> entryKey) {
        T value = super.getValue(entryKey);
        return value != null ? value : defaultValue();
    }

    @Override
    public Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(super.getValue(id));
    }

    @Override
    public Optional<T> getOptional(@Nullable ResourceKey<T> entryKey) {
        return Optional.ofNullable(super.getValue(entryKey));
    }

    @Override
    public @Nullable T getValue(@Nullable Identifier id) {
        T value = super.getValue(id);
        return value != null ? value : defaultValue();
    }
}
