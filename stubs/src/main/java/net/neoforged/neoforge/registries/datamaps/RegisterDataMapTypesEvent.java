// Stand-in for NeoForge's RegisterDataMapTypesEvent: mod-bus event where mods register their data-map types.
package net.neoforged.neoforge.registries.datamaps;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Registers data-map types; their values load with the server's data. */
public class RegisterDataMapTypesEvent extends Event implements IModBusEvent {
    public <R, T> void register(DataMapType<R, T> type) {
        DataMapLoader.register(type);
    }
}
