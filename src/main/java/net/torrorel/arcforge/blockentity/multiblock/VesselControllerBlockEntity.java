package net.torrorel.arcforge.blockentity.multiblock;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.block.multiblock.VesselControllerBlock;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockEffects;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.VesselStructure;
import net.torrorel.arcforge.transfer.item.FilteredItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * Base block entity for vessel multiblock controllers. Checks the structure, keeps the formed
 * box, reads redstone and runs the machine while formed.
 *
 * Structure checks run when requested and otherwise on a fixed interval.
 */
public abstract class VesselControllerBlockEntity extends MachineBlockEntity implements MultiblockController {
    /** Ticks between periodic structure checks. */
    private static final int STRUCTURE_CHECK_INTERVAL = 40;
    /** Ticks between redstone reads. */
    private static final int REDSTONE_CHECK_INTERVAL = 10;

    /** The formed box, or {@code null} while unformed. */
    protected VesselStructure.@Nullable Box box;
    /** Set when a structure check should run on the next tick. */
    private boolean checkRequested = true;
    /** Strongest redstone signal at the box's boundary blocks, read periodically. */
    protected int redstone;
    /** Default port settings for the structure. */
    protected final MultiblockPorts.Defaults portDefaults = new MultiblockPorts.Defaults(this);

    protected VesselControllerBlockEntity(
            BlockEntityType<?> type,
            BlockPos pos,
            BlockState state,
            int slots,
            FilteredItemHandler.SlotFilter filter,
            List<SideMode> modes) {
        // Every side starts as NONE
        super(
                type,
                pos,
                state,
                slots,
                filter,
                Set.of(),
                new SideConfig(
                        SideMode.NONE,
                        SideMode.NONE,
                        SideMode.NONE,
                        SideMode.NONE,
                        SideMode.NONE,
                        SideMode.NONE),
                modes);
    }

    public abstract VesselStructure structure();

    protected abstract void work(ServerLevel level);

    /** Called after the formed box changes. */
    protected void onShapeChanged(ServerLevel level) {
    }

    /** Per-tick client-side update; does nothing by default. */
    public void clientTick() {
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration with the structure lasts from load until removal.
        this.structure().register(this);
    }

    @Override
    public void setRemoved() {
        this.structure().unregister(this);
        super.setRemoved();
    }

    @Override
    public boolean isFormed() {
        return this.box != null;
    }

    public VesselStructure.@Nullable Box getBox() {
        return this.box;
    }

    /** Schedules a structure check on the next server tick. */
    public void requestCheck() {
        this.checkRequested = true;
    }

    /** Runs the structure check right away on the server. */
    public void checkNow() {
        if (!(this.level instanceof ServerLevel level)) {
            return;
        }
        // The flag is cleared before the check, so a request made during the check schedules
        // another one.
        boolean requested = this.checkRequested;
        this.checkRequested = false;
        this.updateFormed(level, requested);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (this.level instanceof ServerLevel level && this.box != null) {
            // Breaking the controller unforms the box with its position. box is cleared before
            // onShapeChanged, so subclasses see an unformed controller.
            this.structure().unform(level, this.box, pos);
            this.box = null;
            this.onShapeChanged(level);
        }
    }

    protected void sync() {
        if (this.level != null) {
            // Flag 2 sends the update to clients.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    private void updateFormed(ServerLevel level, boolean requested) {
        // Skip the check while the box is not fully loaded, so unloaded chunks don't unform it
        if (this.box != null && (!level.isLoaded(this.box.min()) || !level.isLoaded(this.box.max()))) {
            return;
        }

        VesselStructure.Box found = this.structure().find(level, this.worldPosition, this.box);
        // Objects.equals also matches two nulls, so an unformed controller that still finds
        // nothing returns here.
        if (Objects.equals(found, this.box)) {
            // Same shape; on a requested check, refresh the interior anyway
            if (requested && this.box != null) {
                this.structure().formInterior(level, this.box, true);
            }
            return;
        }

        if (this.box != null) {
            // The old box is unformed, with no position, before the new one is formed.
            this.structure().unform(level, this.box, null);
        }
        this.box = found;
        if (found != null) {
            this.structure().form(level, found, this.worldPosition);
            MultiblockEffects.formed(level, found.min(), found.max());
            ArcforgeAdvancements.formed(level, this, null);
        }
        // Any shape change turns the light off. Subclasses relight it from work.
        this.setLit(false);
        // Runs after box is assigned, so subclasses see the new box, or null.
        this.onShapeChanged(level);
        this.setChanged();
        this.sync();
    }

    public void serverTick(ServerLevel level) {
        // The first tick always checks, because checkRequested starts true.
        if (this.checkRequested || level.getGameTime() % STRUCTURE_CHECK_INTERVAL == 0L) {
            this.checkNow();
        }
        if (this.box == null) {
            // An unformed controller skips ports, redstone and work.
            this.idle(level);
            return;
        }

        this.portDefaults.tick(level, this);
        // Redstone is read every 10 ticks, so work may act on a value up to 9 ticks old.
        if (level.getGameTime() % REDSTONE_CHECK_INTERVAL == 0L) {
            this.redstone = this.redstone(level);
        }
        this.work(level);
    }

    /** What an unformed controller does each tick. */
    protected void idle(ServerLevel level) {
        this.setLit(false);
    }

    private int redstone(ServerLevel level) {
        int strongest = 0;
        // Only called while formed. Only boundary blocks are read, and the loop stops at 15, the
        // highest signal.
        for (BlockPos pos : this.box.positions()) {
            if (this.box.boundaries(pos) > 0) {
                strongest = Math.max(strongest, level.getBestNeighborSignal(pos));
                if (strongest >= 15) {
                    break;
                }
            }
        }
        return strongest;
    }

    public int getRedstone() {
        return this.redstone;
    }

    // Visual values for the renderers; subclasses override these.

    /** Glow strength from 0 to 1. */
    public float glowLevel() {
        return 1.0F;
    }

    /** Water fill level. */
    public float waterLevel() {
        return 0.0F;
    }

    /** Texture for the coolant surface, or {@code null} for none. */
    public @Nullable Identifier coolantTexture() {
        return null;
    }

    /** Tint for the coolant surface. */
    public int coolantColor() {
        return 0xA0_3F76E4;
    }

    @Override
    protected void setLit(boolean lit) {
        // Only touch the block state when the LIT value actually changes
        BlockState state = this.getBlockState();
        if (this.level != null && state.hasProperty(VesselControllerBlock.LIT)
                && state.getValue(VesselControllerBlock.LIT) != lit) {
            // Skipping unchanged values avoids a block update every tick. Flag 2 still tells
            // clients.
            this.level.setBlock(this.worldPosition, state.setValue(VesselControllerBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }
    }

    /** Whether the controller block is lit. */
    public boolean isLit() {
        BlockState state = this.getBlockState();
        return state.hasProperty(VesselControllerBlock.LIT) && state.getValue(VesselControllerBlock.LIT);
    }

    @Override
    public Direction getStructureFacing() {
        return this.getFacing();
    }

    @Override
    public BlockPos getMinCorner() {
        // An unformed controller reports its own position for both corners.
        return this.box == null ? this.worldPosition : this.box.min();
    }

    @Override
    public BlockPos getMaxCorner() {
        return this.box == null ? this.worldPosition : this.box.max();
    }

    @Override
    public boolean isPart(BlockPos pos) {
        return this.box != null && this.box.isWall(pos);
    }

    /** Render bounds: the box grown by one block, or just the controller while unformed. */
    public AABB getRenderBox() {
        return this.box == null ? new AABB(this.worldPosition) : this.box.aabb().inflate(1.0D);
    }

    @Override
    protected void onSideConfigChanged() {
        this.setChanged();
        // Refresh the structure's automation right away
        if (this.level != null && this.box != null) {
            MultiblockAutomation.refresh(this.level, this.box.min(), this.box.max());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        // A box is restored only when both corners were saved. A missing front reads as data value
        // 0.
        this.box = input.getLong("box_min")
                .flatMap(min -> input.getLong("box_max")
                        .map(max -> new VesselStructure.Box(
                                BlockPos.of(min),
                                BlockPos.of(max),
                                Direction.from2DDataValue(input.getIntOr("box_front", 0)))))
                .orElse(null);
        this.portDefaults.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);

        // Nothing is written when unformed, and load reads that back as null.
        if (this.box != null) {
            output.putLong("box_min", this.box.min().asLong());
            output.putLong("box_max", this.box.max().asLong());
            output.putInt("box_front", this.box.front().get2DDataValue());
        }
        this.portDefaults.save(output);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive this entity's own saved data, including the box and port settings.
        return this.saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
