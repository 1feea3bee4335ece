// Stand-in for NeoForge's PacketDistributor: sends payloads; here they are encoded, decoded and handled in the same process.
package net.neoforged.neoforge.network;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads from the server to in-process client handlers. */
public final class PacketDistributor {
    private static final int VIEW_DISTANCE = 10;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.deliver(payload, false, player);
        for (CustomPacketPayload more : payloads) NetworkRegistry.deliver(more, false, player);
    }

    /** Sends to the level's players within view distance of the chunk. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(level.players())) {
            ChunkPos at = ChunkPos.containing(player.blockPosition());
            if (Math.abs(at.x() - chunk.x()) <= VIEW_DISTANCE && Math.abs(at.z() - chunk.z()) <= VIEW_DISTANCE) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }
}
