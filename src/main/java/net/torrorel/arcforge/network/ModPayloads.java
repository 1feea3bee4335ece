/*
 * Registers the mod's network payloads: register must be called with the mod event bus during
 * setup, and the listener it adds then binds each payload's type, stream codec and handler when
 * NeoForge fires its payload registration event.
 */
package net.torrorel.arcforge.network;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers the mod's payloads and their handlers. */
public final class ModPayloads {
    private ModPayloads() {
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both payloads are registered under version "1", the string the two sides compare when
        // they agree on the payload set.
        PayloadRegistrar registrar = event.registrar("1");
        // The conduit contents payload goes only from server to client, so its handler runs on the
        // client.
        registrar.playToClient(ConduitContentsPayload.TYPE, ConduitContentsPayload.STREAM_CODEC,
                ConduitContentsPayload::handle);
        // The reservoir search payload goes only from client to server, the other direction from
        // the conduit payload.
        registrar.playToServer(ItemReservoirSearchPayload.TYPE, ItemReservoirSearchPayload.STREAM_CODEC,
                ItemReservoirSearchPayload::handle);
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, ModPayloads::registerPayloads);
    }
}
