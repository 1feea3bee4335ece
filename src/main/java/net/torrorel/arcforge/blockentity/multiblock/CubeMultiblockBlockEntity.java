/*
 * Shared base for the 3×3×3 arrays, in which each casing carries one of these and only the centre
 * one becomes formed. Subclasses call tickPorts at the start of their serverTick. It runs a
 * structure check only after requestCheck, and while formed it samples redstone over the cube
 * every 10 ticks and pushes output slots on the configured interval. The formed flag drives the
 * corners (one block around the centre), face modes and conduit connections, and canRun uses the
 * sampled redstone. Energy lives in a consumer handler saved under "energy".
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.List;
import java.util.Set;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.CubeMultiblockStructure;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockEffects;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * Base of the 3×3×3 cube arrays. Every casing of the cube carries one; the one at the centre is
 * formed and does the work. The cube's faces are its ports, set like a machine's sides.
 */
public abstract class CubeMultiblockBlockEntity extends MachineBlockEntity implements MultiblockController {
    private static final int REDSTONE_CHECK_INTERVAL = 10;

    /**
     * Subclasses consume from this, and each change marks the block entity dirty through
     * setChanged.
     */
    protected final ConsumerEnergyHandler energy;
    /** Energy used in the last tick. */
    protected int usage;
    /**
     * Whether faces set to ENERGY, or a null side, expose the energy handler.
     */
    private final boolean energyInput;
    /**
     * Cloned so later writes to the caller's array cannot change which slots count as outputs.
     */
    private final int[] outputSlots;
    private final ResourceHandler<ItemResource> automation;
    private boolean formed;
    /**
     * Starts true so the first tickPorts checks the structure. After that a check runs only when
     * requestCheck is called.
     */
    private boolean checkRequested = true;
    /**
     * Cached redstone state, refreshed every REDSTONE_CHECK_INTERVAL ticks and read by canRun.
     */
    private boolean powered;

    protected CubeMultiblockBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int slots,
            LevelSlotFilter filter, Set<UpgradeType> upgrades, SideConfig sides, List<SideMode> sideModes,
            boolean energyInput, int energyCapacity, int energyMaxInput, int[] outputSlots, IntPredicate canInsert) {
        super(type, pos, state, slots, filter, upgrades, sides, sideModes);
        this.energy = new ConsumerEnergyHandler(energyCapacity, energyMaxInput, this::setChanged);
        this.energyInput = energyInput;
        this.outputSlots = outputSlots.clone();
        // Automation inserts where canInsert allows and extracts only from outputSlots.
        this.automation = new AutomationResourceHandler<>(items, canInsert, this::isOutputSlot);
    }

    protected abstract CubeMultiblockStructure<?> structure();

    public abstract void serverTick(ServerLevel level, BlockPos pos, BlockState state);

    /** Called after the cube formed or broke up. */
    public void onStructureChanged() {
    }

    private boolean isOutputSlot(int slot) {
        for (int output : outputSlots) {
            if (output == slot) return true;
        }
        return false;
    }

    public ConsumerEnergyHandler getEnergy() {
        return energy;
    }

    public void requestCheck() {
        checkRequested = true;
    }

    /**
     * Runs a pending structure check and, while formed, reads redstone and auto-ejects the
     * output slots.
     */
    protected void tickPorts(ServerLevel level) {
        if (checkRequested) {
            checkRequested = false;
            // Tests the cube around this block entity's own position.
            boolean complete = structure().isComplete(level, worldPosition);
            // Only a change of formed state triggers effects, refreshes and saving.
            if (complete != formed) {
                formed = complete;
                if (formed) {
                    MultiblockEffects.formed(level, getMinCorner(), getMaxCorner());
                    ArcforgeAdvancements.formed(level, this, null);
                } else {
                    status = MachineStatus.NOT_FORMED;
                    // Subclass ticks return before updating the light while unformed, so it is
                    // switched off here.
                    setLit(false);
                }
                // Refreshes automation over the whole 3×3×3 around this position, whether the cube
                // formed or broke.
                MultiblockAutomation.refresh(level, worldPosition.offset(-1, -1, -1), worldPosition.offset(1, 1, 1));
                onStructureChanged();
                setChanged();
            }
        }
        // Redstone and ejection only make sense for a formed cube.
        if (!formed) {
            return;
        }
        if (level.getGameTime() % REDSTONE_CHECK_INTERVAL == 0) {
            powered = false;
            // Any block of the cube receiving a signal powers the whole array.
            for (BlockPos pos : BlockPos.betweenClosed(getMinCorner(), getMaxCorner())) {
                if (level.hasNeighborSignal(pos)) {
                    powered = true;
                    break;
                }
            }
        }
        // Ejection runs only when there are output slots and auto-eject is on, at the configured
        // interval.
        if (outputSlots.length > 0 && isAutoEject()
                && level.getGameTime() % ArcforgeConfig.MULTIBLOCK_PUSH_INTERVAL.getAsInt() == 0) {
            MultiblockAutomation.pushOutputs(level, this);
        }
    }

    @Override
    protected boolean canRun(ServerLevel level) {
        // Uses the cached redstone sample rather than querying the level each tick.
        return controlState.isEnabled() && redstoneMode.canRun(powered);
    }

    @Override
    public boolean isFormed() {
        return formed;
    }

    @Override
    public Direction getStructureFacing() {
        return getFacing();
    }

    @Override
    public BlockPos getMinCorner() {
        // Unformed, both corners collapse to this position, so area scans touch only this block.
        return formed ? worldPosition.offset(-1, -1, -1) : worldPosition;
    }

    @Override
    public BlockPos getMaxCorner() {
        return formed ? worldPosition.offset(1, 1, 1) : worldPosition;
    }

    /** A face of the cube takes the mode its side is set to; the linked face is the machine link's. */
    @Override
    public SideMode faceMode(BlockPos pos, Direction side) {
        // The link face is resolved first, and a forced link mode overrides MACHINE_LINK.
        if (isLinkFace(pos, side)) {
            SideMode forced = forcedLinkMode();
            return forced != null ? forced : SideMode.MACHINE_LINK;
        }
        // Only outer faces of a formed cube take the configured mode. With the centre at (0,0,0),
        // pos (1,0,0) facing east borders (2,0,0), which is outside, so it gets its side's mode.
        // Facing west it borders the inside, giving NONE.
        return formed && isInside(pos) && !isInside(pos.relative(side))
                ? sideConfig.get(getStructureFacing(), side) : SideMode.NONE;
    }

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode) {
        // The same handler serves both INPUT and OUTPUT; its own slot rules keep insertion and
        // extraction apart.
        return mode == null || mode == SideMode.INPUT || mode == SideMode.OUTPUT ? automation : null;
    }

    @Override
    public @Nullable EnergyHandler energyHandlerAt(BlockPos pos, @Nullable Direction side) {
        // A null side exposes the energy handler whenever energyInput is set; a real face needs
        // ENERGY mode.
        return energyInput && (side == null || faceMode(pos, side) == SideMode.ENERGY) ? energy : null;
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        return formed ? conduitConnectionAt(worldPosition, side, type) : ConnectionMode.NONE;
    }

    @Override
    protected void onSideConfigChanged() {
        // Ports are re-evaluated and automation around the cube refreshed, so a face's new mode
        // takes effect.
        setChanged();
        onPortsChanged();
        if (level != null) {
            MultiblockAutomation.refresh(level, getMinCorner(), getMaxCorner());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing "energy" child loads as an empty input.
        energy.deserialize(input.childOrEmpty("energy"));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        energy.serialize(output.child("energy"));
    }
}
