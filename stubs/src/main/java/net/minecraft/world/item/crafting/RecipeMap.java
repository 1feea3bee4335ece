// Stand-in for Minecraft's RecipeMap: the loaded recipes by key and by type.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** The recipes, in load order. */
public final class RecipeMap {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<RecipeHolder<?>>> byType = new LinkedHashMap<>();

    public RecipeMap(Collection<RecipeHolder<?>> recipes) {
        for (RecipeHolder<?> holder : recipes) {
            byKey.put(holder.id(), holder);
            byType.computeIfAbsent(holder.value().getType(), type -> new ArrayList<>()).add(holder);
        }
    }

    public @Nullable RecipeHolder<?> byKey(ResourceKey<Recipe<?>> key) {
        return byKey.get(key);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        // Returns the stored ArrayList itself, and values() returns a live view of byKey, so
        // callers can change this map, unlike the game, whose collections are immutable.
        return (Collection<RecipeHolder<T>>) (Collection<?>) byType.getOrDefault(type, List.of());
    }

    public Collection<RecipeHolder<?>> values() {
        return byKey.values();
    }

    /** The recipes of {@code type} that match {@code input}. */
    public <I extends RecipeInput, T extends Recipe<I>> Stream<RecipeHolder<T>> getRecipesFor(RecipeType<T> type,
            I input, Level level) {
        return input.isEmpty() ? Stream.empty()
                : byType(type).stream().filter(holder -> holder.value().matches(input, level));
    }
}
