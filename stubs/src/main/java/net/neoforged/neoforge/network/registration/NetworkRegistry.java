// Stand-in for NeoForge's NetworkRegistry: the registered payload types, and delivery of payloads within this process.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Payload codecs and handlers per direction; a sent payload is encoded, decoded and handed to its handler. */
public final class NetworkRegistry {
    private static final Map<Identifier, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<Identifier, Registration<?>> TO_CLIENT = new HashMap<>();

    private NetworkRegistry() {
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }

    static <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if ((toServer ? TO_SERVER : TO_CLIENT).putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " registered twice");
        }
    }

    /** Sends a payload through its codec to the handler of that direction, with {@code player} in the context. */
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player player) {
        Registration<?> registration = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " has no handler " + (toServer ? "on the server" : "on the client"));
        }
        handle(registration, payload, player);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Registration<T> registration, CustomPacketPayload payload,
            Player player) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.level().registryAccess());
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        buffer.release();
        registration.handler().handle(received, () -> player);
    }
}
