// Stand-in for NeoForge's ICapabilityProvider: gives a capability of an object (block entity, item stack) for a context.
package net.neoforged.neoforge.capabilities;

import org.jspecify.annotations.Nullable;

/** Provides a capability of {@code O} for a context; null means "not offered". */
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable T getCapability(O object, C context);
}
