/*
 * Sends a search query typed into an Item Reservoir screen to the server, which applies it only to
 * the menu the player still has open with the same container id.
 */
package net.torrorel.arcforge.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.torrorel.arcforge.menu.storage.ItemReservoirMenu;

/** The Item Reservoir search field pushing its query to the server (see {@link ItemReservoirMenu#setQuery}). */
public record ItemReservoirSearchPayload(int containerId, String query) implements CustomPacketPayload {

    public static final Type<ItemReservoirSearchPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("arcforge", "item_reservoir_search"));

    /**
     * The query is limited to 64 characters and the container id is written as a var-int.
     */
    public static final StreamCodec<ByteBuf, ItemReservoirSearchPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ItemReservoirSearchPayload::containerId,
            ByteBufCodecs.stringUtf8(64), ItemReservoirSearchPayload::query,
            ItemReservoirSearchPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(ItemReservoirSearchPayload payload, IPayloadContext context) {
        Player player = context.player();
        // Matching the container id drops a query meant for a menu the player has since closed or
        // replaced, and stillValid drops it once the player can no longer use the menu.
        if (player.containerMenu instanceof ItemReservoirMenu menu
                && menu.containerId == payload.containerId() && menu.stillValid(player)) {
            menu.setQuery(payload.query());
        }
    }
}
