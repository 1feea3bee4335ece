/*
 * Controls a 2×2 vertical wall of carbonizer blocks from the block entity at its lowest corner. A
 * structure check, run on request or every 40 ticks, looks for the wall along Z and then X, sets
 * the blocks' FORMED property and refreshes automation. While the wall is formed, each tick every
 * one of the four single-slot chambers looks up a carbonizing recipe for its whole stack. It fixes
 * the chamber's time when a batch starts and, once done, replaces the stack in place with the
 * result multiplied by the stack size. Neighbouring blocks use notifyChanged to request a check
 * and findMaster to find the owning controller. The automation handler inserts only into chambers
 * with no running batch and extracts only finished ones.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.block.multiblock.CarbonizerBlock;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockEffects;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The Carbonizer: a 2×2 wall of carbonizer blocks, run by the block entity at its lowest corner.
 * Each of its four chambers bakes what is put in it, in place, for the carbonizing recipe's time.
 */
public class CarbonizerBlockEntity extends MachineBlockEntity implements MultiblockController {
    /**
     * One slot per chamber, one chamber per block of the wall.
     */
    public static final int CHAMBERS = 4;
    private static final int STRUCTURE_CHECK_INTERVAL = 40;
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT);

    /** The wall's second axis beside up, or null while unformed. */
    private Direction.@Nullable Axis wall;
    /**
     * Starts true so the first tick checks the structure.
     */
    private boolean checkRequested = true;
    /**
     * Ticks done per chamber.
     */
    private final int[] progress = new int[CHAMBERS];
    /**
     * Total ticks for each chamber's running batch, fixed when the batch starts. A value of 0
     * means no batch is running, which also gates insertion and isDone.
     */
    private final int[] times = new int[CHAMBERS];
    private final ResourceHandler<ItemResource> automation;

    public CarbonizerBlockEntity(BlockPos pos, BlockState state) {
        // The filter admits only items with a carbonizing recipe, or anything while there is no
        // level. Speed is the only upgrade.
        super(ModBlockEntityTypes.CARBONIZER.get(), pos, state, CHAMBERS,
                (level, slot, resource) -> level == null || MachineRecipes.carbonizing(level, resource.toStack(1)).isPresent(),
                Set.of(UpgradeType.SPEED),
                new SideConfig(SideMode.INPUT, SideMode.OUTPUT, SideMode.NONE, SideMode.NONE, SideMode.NONE, SideMode.NONE),
                SIDE_MODES);
        // Insertion is allowed only while a chamber's time is 0, so a running batch cannot be
        // topped up. Extraction is allowed only once isDone holds.
        this.automation = new AutomationResourceHandler<>(items,
                slot -> slot < CHAMBERS && times[slot] == 0, slot -> slot < CHAMBERS && isDone(slot));
    }

    /** Asks the carbonizers that could own {@code pos} to check their wall. */
    public static void notifyChanged(Level level, BlockPos pos) {
        // Structure state is kept only on the server.
        if (level.isClientSide()) {
            return;
        }
        // Flags every carbonizer within one block in each direction. That includes any controller
        // whose wall could contain pos, and the flagged controllers recheck on their next tick.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (level.getBlockEntity(at) instanceof CarbonizerBlockEntity carbonizer) {
                carbonizer.checkRequested = true;
            }
        }
    }

    /** The formed carbonizer whose wall holds {@code pos}, or null. */
    public static @Nullable CarbonizerBlockEntity findMaster(Level level, BlockPos pos) {
        // A controller sits at its wall's lowest, smallest corner, so only positions at or below
        // pos on each axis need scanning.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos)) {
            if (level.getBlockEntity(at) instanceof CarbonizerBlockEntity carbonizer && carbonizer.isFormed()
                    && carbonizer.isInside(pos)) {
                return carbonizer;
            }
        }
        return null;
    }

    /**
     * A chamber is finished when no batch is timing, it holds something, and that content matches
     * no carbonizing recipe.
     */
    private boolean isDone(int chamber) {
        return times[chamber] == 0 && !items.getStack(chamber).isEmpty() && level != null
                && MachineRecipes.carbonizing(level, items.getStack(chamber)).isEmpty();
    }

    /**
     * Z is tried before X, so a block that could form a wall on both axes forms along Z.
     */
    private void check(ServerLevel level) {
        checkRequested = false;
        Direction.Axis found = null;
        for (Direction.Axis axis : new Direction.Axis[] {Direction.Axis.Z, Direction.Axis.X}) {
            if (isWall(level, axis)) {
                found = axis;
                break;
            }
        }
        // No change means no block updates or effects.
        if (found == wall) {
            return;
        }
        // The old wall is cleared before the new one is set. Walls on different axes share this
        // column, so the shared blocks end up FORMED.
        if (wall != null) {
            setFormed(level, wall, false);
        }
        wall = found;
        if (found != null) {
            setFormed(level, found, true);
            MultiblockEffects.formed(level, getMinCorner(), getMaxCorner());
            ArcforgeAdvancements.formed(level, this, null);
        } else {
            // serverTick returns early while unformed, so this status persists until the wall
            // forms again.
            status = MachineStatus.NOT_FORMED;
        }
        setChanged();
    }

    private Iterable<BlockPos> blocks(Direction.Axis axis) {
        // One up and one along the positive axis: from (0,0,0) with axis Z the far corner is
        // (0,1,1), giving four positions.
        BlockPos far = worldPosition.above().relative(Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE));
        return BlockPos.betweenClosed(worldPosition, far);
    }

    /** Whether a 2×2 of carbonizers, none in another wall, rises from here along {@code axis}. */
    private boolean isWall(Level level, Direction.Axis axis) {
        for (BlockPos pos : blocks(axis)) {
            BlockState state = level.getBlockState(pos);
            // Unloaded or non-carbonizer blocks fail. Since && binds tighter than ||, a block
            // already FORMED counts as taken unless this controller's current wall uses the same
            // axis, which lets a formed wall pass its own recheck.
            if (!level.isLoaded(pos) || !state.is(ModBlocks.CARBONIZER.get())
                    || state.getValue(CarbonizerBlock.FORMED) && axis != wall) {
                return false;
            }
        }
        return true;
    }

    private void setFormed(ServerLevel level, Direction.Axis axis, boolean formed) {
        for (BlockPos pos : blocks(axis)) {
            BlockState state = level.getBlockState(pos);
            // Only blocks whose property differs are updated, and anything that is no longer a
            // carbonizer is skipped.
            if (state.is(ModBlocks.CARBONIZER.get()) && state.getValue(CarbonizerBlock.FORMED) != formed) {
                level.setBlock(pos, state.setValue(CarbonizerBlock.FORMED, formed), Block.UPDATE_ALL);
            }
        }
        MultiblockAutomation.refresh(level, worldPosition, worldPosition.above().relative(
                Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE)));
    }

    public void serverTick(ServerLevel level) {
        // Checks on demand, plus every 40 game ticks to catch changes nobody reported.
        if (checkRequested || level.getGameTime() % STRUCTURE_CHECK_INTERVAL == 0) {
            check(level);
        }
        if (wall == null) {
            return;
        }
        boolean working = false;
        boolean run = canRun(level);
        for (int chamber = 0; chamber < CHAMBERS; chamber++) {
            ItemStack stack = items.getStack(chamber);
            var recipe = MachineRecipes.carbonizing(level, stack).orElse(null);
            // This also catches finished chambers, whose content has no recipe, so they stay at
            // time 0 until emptied.
            if (recipe == null) {
                progress[chamber] = 0;
                times[chamber] = 0;
                continue;
            }
            if (times[chamber] == 0) {
                // The time is fixed once, at batch start, from the recipe and speed upgrades.
                // Upgrades changed mid-batch do not affect it, and it is set even while the
                // machine is stopped.
                times[chamber] = UpgradeType.time(recipe.value().time(), speedUpgrades());
            }
            // Stopped chambers keep their progress.
            if (!run) {
                continue;
            }
            working = true;
            if (++progress[chamber] >= times[chamber]) {
                ItemStack result = recipe.value().result().create();
                // The whole stack converts at once, capped at one full stack. A recipe giving 1
                // with 64 inputs yields 64, and a recipe giving 2 with 40 inputs yields 80, capped
                // to 64.
                result.setCount(Math.min(result.getCount() * stack.getCount(), result.getMaxStackSize()));
                items.setStack(chamber, result);
                progress[chamber] = 0;
                times[chamber] = 0;
            }
            setChanged();
        }
        // Working if any chamber advanced this tick.
        status = !run ? stoppedStatus() : working ? MachineStatus.CARBONIZING : MachineStatus.IDLE;
        setLit(working);
    }

    public int speedUpgrades() {
        return upgrades(UpgradeType.SPEED);
    }

    /** The ticks the batch in {@code chamber} takes; 0 while it is empty. */
    public int getChamberTime(int chamber) {
        return times[chamber];
    }

    @Override
    public boolean isFormed() {
        return wall != null;
    }

    @Override
    public Direction getStructureFacing() {
        return getFacing();
    }

    @Override
    public BlockPos getMinCorner() {
        return worldPosition;
    }

    @Override
    public BlockPos getMaxCorner() {
        // Unformed corners collapse to the controller's own position.
        return wall == null ? worldPosition
                : worldPosition.above().relative(Direction.fromAxisAndDirection(wall, Direction.AxisDirection.POSITIVE));
    }

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode mode) {
        // Automation exists only while formed, and only on INPUT or OUTPUT faces or a null side.
        // Its rules separate insertion from extraction.
        return wall != null && (mode == null || mode == SideMode.INPUT || mode == SideMode.OUTPUT) ? automation : null;
    }

    @Override
    public ConnectionMode getConduitConnection(SideMode mode, ConduitType type) {
        return type != ConduitType.ITEM ? ConnectionMode.NONE
                : mode == SideMode.INPUT ? ConnectionMode.INPUT : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        // Conduits see no connection while the wall is unformed.
        return wall != null ? conduitConnectionAt(worldPosition, side, type) : ConnectionMode.NONE;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        int axis = input.getIntOr("wall", -1);
        // Stored as an axis ordinal with -1 for none. Any value outside the enum's range loads as
        // unformed.
        wall = axis >= 0 && axis < Direction.Axis.values().length ? Direction.Axis.values()[axis] : null;
        for (int chamber = 0; chamber < CHAMBERS; chamber++) {
            progress[chamber] = input.getIntOr("progress_" + chamber, 0);
            times[chamber] = input.getIntOr("time_" + chamber, 0);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("wall", wall != null ? wall.ordinal() : -1);
        for (int chamber = 0; chamber < CHAMBERS; chamber++) {
            output.putInt("progress_" + chamber, progress[chamber]);
            output.putInt("time_" + chamber, times[chamber]);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.carbonizer");
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return null;
    }
}
