// Stand-in for NeoForge's registry event dispatch: one RegisterEvent per built-in registry, on a mod bus.
package net.neoforged.fml.loading;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Fires the registration events of the loader. */
final class Registration {
    private Registration() {
    }

    /** Posts a {@code RegisterEvent} for each registry of {@code BuiltInRegistries}, in their order, to every mod bus. */
    static void postRegisterEvents(List<IEventBus> modBuses) {
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            RegisterEvent event = new RegisterEvent(registry.key(), registry);
            for (IEventBus bus : modBuses) bus.post(event);
        }
    }
}
