/*
 * Holds a conduit's facades, which are saved, sent to clients by the update tag and packet, handed
 * to the model and dropped on removal. It also keeps a display copy of the contents: fluid,
 * flowing gas, items in transit, stored items and item speed. These contents are never saved here;
 * on the server sync sets fluid and gas and pushes a payload to players tracking the chunk, and on
 * the client applyContents stores what arrives. Ticking, loading, chunk unloading and removal all
 * report this position to the level's ConduitNetworkManager.
 */
package net.torrorel.arcforge.blockentity.conduit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.model.data.ModelData;
import net.neoforged.neoforge.model.data.ModelProperty;
import net.neoforged.neoforge.network.PacketDistributor;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.conduit.ConduitFacades;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.item.ItemPacket;
import net.torrorel.arcforge.conduit.network.ConduitNetworkManager;
import net.torrorel.arcforge.network.ConduitContentsPayload;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/** A conduit's facades and the contents it shows: fluid, flowing gas and items in transit. */
public class ConduitBlockEntity extends BlockEntity {
    /** The facades, for the conduit's model. */
    public static final ModelProperty<ConduitFacades> FACADES = new ModelProperty<>();
    /** Progress per tick of an item in transit. */
    private static final float ITEM_SPEED = 0.1F;

    /**
     * NONE when no facade is set; only a non-empty value is saved.
     */
    private ConduitFacades facades = ConduitFacades.NONE;
    private FluidStack fluid = FluidStack.EMPTY;
    private Fluid flowing = Fluids.EMPTY;
    /**
     * The two lists are replaced as a whole by applyContents, each time with fresh copies.
     */
    private List<ItemPacket> packets = new ArrayList<>();
    private List<ItemStack> storedItems = new ArrayList<>();
    /**
     * Starts at ITEM_SPEED; only applyContents changes it.
     */
    private float itemSpeed = ITEM_SPEED;

    public ConduitBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.CONDUIT.get(), pos, state);
    }

    public ConduitType getConduitType() {
        // Requires the block to be a ConduitBlock; any other block makes the cast throw.
        return ((ConduitBlock) getBlockState().getBlock()).getConduitType();
    }

    public ConduitFacades getFacades() {
        return facades;
    }

    /** Sets or clears ({@code null}) the facade on one side. */
    public void setFacade(Direction side, ConduitFacades.@Nullable Facade facade) {
        facades = facades.with(side, facade);
        setChanged();
        // Sends the block update to clients, so getUpdatePacket carries the new facades; skipped
        // while the entity has no level.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    public FluidStack getFluid() {
        return fluid;
    }

    /** The gas flowing through, {@link Fluids#EMPTY} when none. */
    public Fluid getFlowing() {
        return flowing;
    }

    public Collection<ItemPacket> getPackets() {
        // Returns the live list, not a copy.
        return packets;
    }

    public Collection<ItemStack> getStoredItems() {
        return storedItems;
    }

    public float getItemSpeed() {
        return itemSpeed;
    }

    /** The client's copy of the server's contents. */
    public void applyContents(FluidStack fluid, Fluid flowing, List<ItemPacket> packets, List<ItemStack> storedItems,
                              float itemSpeed) {
        this.fluid = fluid;
        this.flowing = flowing;
        // Copies the given lists, so later changes to the caller's lists do not reach this entity.
        this.packets = new ArrayList<>(packets);
        this.storedItems = new ArrayList<>(storedItems);
        this.itemSpeed = itemSpeed;
    }

    /** Shows a new fluid or gas and sends the contents to the players watching. */
    public void sync(FluidStack fluid, Fluid flowing) {
        // Only fluid and gas are replaced; packets, stored items and speed keep their values.
        this.fluid = fluid;
        this.flowing = flowing;
        if (level instanceof ServerLevel server) {
            // Goes to every player tracking the chunk that holds this conduit; on a client level
            // nothing is sent.
            PacketDistributor.sendToPlayersTrackingChunk(server, ChunkPos.containing(worldPosition),
                    ConduitContentsPayload.of(this));
        }
    }

    /** Ticks this conduit's network. */
    public void serverTick(ServerLevel level) {
        // Passes only the position; finding its network is left to the manager.
        ConduitNetworkManager.get(level).tick(worldPosition);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // A loaded conduit counts as a network change so the manager takes it in.
        if (level instanceof ServerLevel server) ConduitNetworkManager.get(server).changed(worldPosition);
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // An unloading chunk is reported the same way as a load.
        if (level instanceof ServerLevel server) ConduitNetworkManager.get(server).changed(worldPosition);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // The client does nothing; the server reports the change first, then pops each side's
        // facade drops at the position.
        if (!(level instanceof ServerLevel server)) return;
        ConduitNetworkManager.get(server).changed(pos);
        for (Direction side : Direction.values()) {
            facades.drops(side).forEach(drop -> Block.popResource(server, pos, drop));
        }
    }

    @Override
    public ModelData getModelData() {
        return ModelData.builder().with(FACADES, facades).build();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing or unreadable entry loads as NONE.
        facades = input.read("facades", ConduitFacades.CODEC).orElse(ConduitFacades.NONE);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Nothing is written when there are no facades, which load then reads back as NONE.
        if (!facades.isEmpty()) output.store("facades", ConduitFacades.CODEC, facades);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly runs saveAdditional, so the client's initial data holds the facades but
        // not the contents, which travel by payload.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
