/*
 * Carries one conduit's contents in a single payload: of snapshots a ConduitBlockEntity,
 * STREAM_CODEC writes and reads the fields in a fixed order, and handle looks up the conduit at
 * pos in the receiving player's level and passes it the contents through applyContents. Item
 * packets carry only stack, directions and progress, so the same four-field rebuild appears in of,
 * the packet codec and handle.
 */
package net.torrorel.arcforge.network;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.torrorel.arcforge.blockentity.conduit.ConduitBlockEntity;
import net.torrorel.arcforge.conduit.item.ItemPacket;

/**
 * The contents of one conduit — fluid, flowing gas, items in transit and stored items — sent to
 * the client, which applies them to its copy of the conduit at {@code pos}.
 */
public record ConduitContentsPayload(
        BlockPos pos,
        FluidStack fluid,
        Fluid flowingGas,
        List<ItemPacket> packets,
        List<ItemStack> storedItems,
        float itemSpeed) implements CustomPacketPayload {

    public static final Type<ConduitContentsPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("arcforge", "conduit_contents"));

    // only the stack, directions and progress of a packet are sent; the last two fields arrive as null
    private static final StreamCodec<RegistryFriendlyByteBuf, ItemPacket> PACKET_STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, packet -> packet.stack,
            Direction.STREAM_CODEC, packet -> packet.from,
            Direction.STREAM_CODEC, packet -> packet.to,
            ByteBufCodecs.FLOAT, packet -> packet.progress,
            (stack, from, to, progress) -> new ItemPacket(stack, from, to, progress, null, null));

    /**
     * Fields are written and read in this order, so adding a field means changing the record, this
     * list and the calls in of and handle together; each list is written as a count followed by
     * its elements.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConduitContentsPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ConduitContentsPayload::pos,
            FluidStack.OPTIONAL_STREAM_CODEC, ConduitContentsPayload::fluid,
            ByteBufCodecs.registry(Registries.FLUID), ConduitContentsPayload::flowingGas,
            PACKET_STREAM_CODEC.apply(ByteBufCodecs.list()), ConduitContentsPayload::packets,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), ConduitContentsPayload::storedItems,
            ByteBufCodecs.FLOAT, ConduitContentsPayload::itemSpeed,
            ConduitContentsPayload::new);

    /** Snapshots a conduit's live contents, copied so the packet isn't tied to the server's own objects. */
    public static ConduitContentsPayload of(ConduitBlockEntity conduit) {
        // Packets are rebuilt with the same null last two arguments the codec produces, so a
        // snapshot matches what a receiver decodes.
        return new ConduitContentsPayload(conduit.getBlockPos(),
                conduit.getFluid().copy(),
                conduit.getFlowing(),
                conduit.getPackets().stream().map(packet -> new ItemPacket(packet.stack.copy(),
                        packet.from, packet.to, packet.progress, null, null)).toList(),
                conduit.getStoredItems().stream().map(ItemStack::copy).toList(),
                conduit.getItemSpeed());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(ConduitContentsPayload payload, IPayloadContext context) {
        // If no conduit is loaded at pos, for example because the block has since been removed or
        // is outside the loaded area, the update is dropped without error.
        if (!(context.player().level().getBlockEntity(payload.pos()) instanceof ConduitBlockEntity conduit)) {
            return;
        }
        // The contents are copied again so the conduit holds its own stacks and packets rather
        // than the payload's.
        conduit.applyContents(payload.fluid().copy(),
                payload.flowingGas(),
                payload.packets().stream().map(packet -> new ItemPacket(packet.stack.copy(),
                        packet.from, packet.to, packet.progress, null, null)).toList(),
                payload.storedItems().stream().map(ItemStack::copy).toList(),
                payload.itemSpeed());
    }
}
