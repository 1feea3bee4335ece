// Stand-in for NeoForge's ClientPacketDistributor: sends the client's payloads to the server, here in the same process.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Sends payloads to the server player that the client's game mode plays as. */
public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MultiPlayerGameMode gameMode = Minecraft.getInstance().gameMode;
        Player player = gameMode != null ? gameMode.serverPlayer() : null;
        if (player == null) throw new IllegalStateException("No connection to send " + payload.type().id() + " on");
        NetworkRegistry.deliver(payload, true, player);
        for (CustomPacketPayload more : payloads) NetworkRegistry.deliver(more, true, player);
    }
}
