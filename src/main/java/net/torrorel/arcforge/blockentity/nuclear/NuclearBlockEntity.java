package net.torrorel.arcforge.blockentity.nuclear;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Shared plumbing for the facility's block entities.
 * <p>
 * Their saved state is also what clients receive in update packets.
 */
public abstract class NuclearBlockEntity extends BlockEntity {

    protected NuclearBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Flags the entity dirty and, on the server, sends a block update so
     * watching clients get the new state.
     */
    public void sync() {
        // Marked dirty first so the chunk saves even when no client is told.
        setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            BlockState state = getBlockState();
            // The same state is passed as old and new, so only the entity data is resent and the
            // block itself is not changed.
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /** The update tag carries the entity's saved data. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Everything written by saveAdditional reaches clients and is read back through
        // loadAdditional there, so each saved field must load on both sides.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from this entity's update tag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // --- Persistence over a plain slot array ---

    protected static void storeSlots(ValueOutput out, String key, ItemStack[] slots) {
        // The optional codec keeps empty stacks, so every slot keeps its position in the list.
        out.store(key, ItemStack.OPTIONAL_CODEC.listOf(), List.of(slots));
    }

    protected static void readSlots(ValueInput in, String key, ItemStack[] slots) {
        List<ItemStack> list = in.read(key, ItemStack.OPTIONAL_CODEC.listOf()).orElse(List.of());
        for (int i = 0; i < slots.length; i++) {
            // A missing key reads as an empty list. Slots beyond the saved list become EMPTY, and
            // extra saved entries are dropped.
            slots[i] = i < list.size() ? list.get(i) : ItemStack.EMPTY;
        }
    }

    protected static List<ItemStack> nonEmpty(ItemStack[] slots) {
        List<ItemStack> list = new ArrayList<>();
        for (ItemStack stack : slots) {
            if (!stack.isEmpty()) {
                // Adds the stacks themselves, not copies.
                list.add(stack);
            }
        }
        return list;
    }
}
