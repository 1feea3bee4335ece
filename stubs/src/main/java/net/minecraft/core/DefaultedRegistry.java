// Stand-in for Minecraft's DefaultedRegistry: a registry that answers unknown ids with a default value.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

/** A registry with a default entry (air, empty fluid) returned for unknown ids. */
public interface DefaultedRegistry<T> extends Registry<T> {
    Identifier getDefaultKey();
}
