// Stand-in for NeoForge's RegisterEvent: fired on the mod bus once per registry so mods can add their entries.
package net.neoforged.neoforge.registries;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import org.jspecify.annotations.Nullable;

/** Registration window of one registry. */
public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    /** The registry if this event is for the given key, else null. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return key == registryKey ? (Registry<T>) registry : null;
    }

    /** Registers one value if this event is for the given registry. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, Identifier id, Supplier<T> value) {
        Registry<T> target = getRegistry(key);
        if (target != null) {
            Registry.register(target, id, value.get());
        }
    }

    /** Registers through a helper if this event is for the given registry. */
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        Registry<T> target = getRegistry(key);
        if (target != null) {
            consumer.accept((id, value) -> Registry.register(target, id, value));
        }
    }

    /** Registers values into the registry the event is for. */
    @FunctionalInterface
    public interface RegisterHelper<T> {
        void register(Identifier id, T value);

        default void register(ResourceKey<T> key, T value) {
            register(key.identifier(), value);
        }
    }
}
