// Stand-in for NeoForge's RegisterPayloadHandlersEvent: mod-bus event where mods register their payloads.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Hands out registrars for payload types and their handlers. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** A registrar for payloads of the given protocol version (one process, so versions always match). */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
