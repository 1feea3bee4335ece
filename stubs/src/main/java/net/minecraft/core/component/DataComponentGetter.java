// Stand-in for Minecraft's DataComponentGetter: read access to data components.
package net.minecraft.core.component;

import org.jspecify.annotations.Nullable;

/** Something data components can be read from. */
public interface DataComponentGetter {
    <T> @Nullable T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }
}
