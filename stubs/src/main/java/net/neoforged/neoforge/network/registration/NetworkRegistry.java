// Stand-in for NeoForge's NetworkRegistry: the registered payload types, and delivery of payloads within this process.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Payload types with their codec and handler, per direction. There is no wire: a sent payload is
 * encoded into a buffer, decoded back and handed to the handler registered for its direction.
 */
public final class NetworkRegistry {
    private static final Map<Identifier, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<Identifier, Registration<?>> TO_CLIENT = new HashMap<>();

    private NetworkRegistry() {
    }

    private record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    static <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<Identifier, Registration<?>> table = toServer ? TO_SERVER : TO_CLIENT;
        if (table.putIfAbsent(type.id(), new Registration<>(type, codec, handler)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " registered twice for the same direction");
        }
    }

    /** Whether a payload type has a handler in that direction. */
    public static boolean isRegistered(CustomPacketPayload.Type<?> type, boolean toServer) {
        return (toServer ? TO_SERVER : TO_CLIENT).containsKey(type.id());
    }

    /**
     * Sends a payload through its stream codec and hands the decoded copy to the handler of that
     * direction, with {@code player} as the context's player (the sender on the server side, the
     * receiver on the client side).
     */
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player player, RegistryAccess registries) {
        Registration<?> registration = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered "
                    + (toServer ? "to the server" : "to the client"));
        }
        handle(registration, payload, player, registries);
    }

    private static <T extends CustomPacketPayload> void handle(Registration<T> registration, CustomPacketPayload payload,
            Player player, RegistryAccess registries) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        registration.codec().encode(buffer, typed);
        T received = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes()
                    + " bytes unread");
        }
        registration.handler().handle(received, () -> player);
    }
}
