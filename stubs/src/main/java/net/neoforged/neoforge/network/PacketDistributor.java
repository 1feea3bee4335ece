// Stand-in for NeoForge's PacketDistributor: sends payloads; here they are encoded, decoded and handled in the same process.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Sends payloads. The client lives in the same process: a payload for a player goes through its
 * codec to the client-side handler, with that player as the context's player; a payload for the
 * server goes to the server-side handler as sent by {@link #clientPlayer()}.
 */
public final class PacketDistributor {
    /** How far, in chunks, a player tracks chunks around it. */
    public static final int VIEW_DISTANCE = 10;
    private static ServerPlayer clientPlayer;

    private PacketDistributor() {
    }

    /** Makes {@code player} the server-side player of the in-process client (null: the first player in the overworld). */
    public static void setClientPlayer(ServerPlayer player) {
        clientPlayer = player;
    }

    /** The server-side player standing for the in-process client, or null when no player is online. */
    public static ServerPlayer clientPlayer() {
        if (clientPlayer != null && !clientPlayer.isRemoved()) return clientPlayer;
        MinecraftServer server = StandInHost.server();
        if (server == null) return null;
        List<ServerPlayer> players = server.overworld().players();
        return players.isEmpty() ? null : players.get(0);
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = clientPlayer();
        if (sender == null) throw new IllegalStateException("No client player to send " + payload.type().id());
        for (CustomPacketPayload each : all(payload, payloads)) {
            NetworkRegistry.deliver(each, true, sender, sender.level().registryAccess());
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload each : all(payload, payloads)) {
            NetworkRegistry.deliver(each, false, player, player.level().registryAccess());
        }
    }

    /** Sends to every player in the level within {@link #VIEW_DISTANCE} chunks of the chunk. */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        for (ServerPlayer player : List.copyOf(level.players())) {
            ChunkPos at = ChunkPos.containing(player.blockPosition());
            if (Math.abs(at.x() - chunk.x()) <= VIEW_DISTANCE && Math.abs(at.z() - chunk.z()) <= VIEW_DISTANCE) {
                sendToPlayer(player, payload, payloads);
            }
        }
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer server = StandInHost.server();
        if (server == null) return;
        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : List.copyOf(level.players())) sendToPlayer(player, payload, payloads);
        }
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload first, CustomPacketPayload... rest) {
        List<CustomPacketPayload> list = new ArrayList<>(1 + rest.length);
        list.add(first);
        list.addAll(List.of(rest));
        return list;
    }
}
