// Stand-in for NeoForge's StandaloneModelKey: the key a standalone model is registered and looked up under.
package net.neoforged.neoforge.client.model.standalone;

import java.util.function.Supplier;

/** Identifies a standalone model whose baked form is a {@code T}; compared by identity. */
public final class StandaloneModelKey<T> {
    private final Supplier<String> name;

    public StandaloneModelKey(Supplier<String> name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "StandaloneModelKey[" + name.get() + "]";
    }
}
