/*
 * Runs hollow-box multiblocks whose casings all carry this block entity, with the casing at the
 * shell's min corner acting as controller. On request, and every 40 ticks while formed, the
 * controller rescans its shell. When the shell changes it releases the old parts, claims the new
 * ones, toggles the glass, refreshes automation and fires effects. Only a formed controller ticks
 * the ports and calls work, and every part hands its conduit questions to the controller found at
 * its position.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockEffects;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.ShellStructure;

import org.jspecify.annotations.Nullable;

/**
 * Base of the hollow-box multiblocks. Every casing of the shell carries one and knows the shell it
 * belongs to; the one at the shell's min corner is formed and does the work. Ports are set per part
 * face, the front being the shell's low end along its axis.
 */
public abstract class ShellMultiblockBlockEntity extends MachineBlockEntity implements MultiblockController {
    /** Ticks between the controller's checks that its shell is still whole. */
    private static final int RECHECK_INTERVAL = 40;

    /**
     * Per-face port configuration; this class saves and loads it and ticks it only on a formed
     * controller.
     */
    private final MultiblockPorts.Defaults ports = new MultiblockPorts.Defaults(this);
    /**
     * Set on the controller by its own check and on other parts by the controller's claim;
     * saveAdditional here does not write it.
     */
    private ShellStructure.@Nullable Shell shell;
    /**
     * Starts true, so a freshly created or loaded entity scans on its first tick.
     */
    private boolean checkRequested = true;

    protected ShellMultiblockBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            SideConfig sides, List<SideMode> sideModes) {
        // Passes zero item slots, a filter that rejects everything and no upgrades; subclasses
        // supply only the side settings.
        super(type, pos, state, 0, (level, slot, resource) -> false, Set.of(), sides, sideModes);
    }

    protected abstract ShellStructure structure();

    protected abstract void work(ServerLevel level, ShellStructure.Shell shell);

    /** Called on the controller after its shell formed or broke up. */
    protected void onStructureChanged() {
    }

    /** The shell this part belongs to, or null outside a formed shell. */
    public ShellStructure.@Nullable Shell getShell() {
        return shell;
    }

    public void requestCheck() {
        checkRequested = true;
    }

    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // An unformed entity rescans only after requestCheck; a formed controller also rescans
        // every RECHECK_INTERVAL ticks to catch broken shells.
        if (checkRequested || isFormed() && level.getGameTime() % RECHECK_INTERVAL == 0) {
            checkRequested = false;
            check(level);
        }
        if (!isFormed()) {
            return;
        }
        ports.tick(level, this);
        work(level, shell);
    }

    private void check(ServerLevel level) {
        ShellStructure.Shell found = structure().find(level, worldPosition);
        // A part that points at another controller's shell counts as having no old shell, so it
        // never releases that shell.
        ShellStructure.Shell old = isFormed() ? shell : null;
        // Nothing changes when the scan finds the same shell, or none both times.
        if (found == null ? old == null : found.equals(old)) {
            return;
        }
        // The old shell is torn down before the new one is set up, so parts shared by both end up
        // pointing at the new shell.
        if (old != null) {
            claim(level, old, null);
            ShellStructure.setGlass(level, old, false);
            MultiblockAutomation.refresh(level, old.min(), old.max());
            status = MachineStatus.NOT_FORMED;
        }
        if (found != null) {
            claim(level, found, found);
            ShellStructure.setGlass(level, found, true);
            MultiblockAutomation.refresh(level, found.min(), found.max());
            MultiblockEffects.formed(level, found.min(), found.max());
            ArcforgeAdvancements.formed(level, this, null);
        }
        // The controller sets its own shell here, because claim skips this entity.
        shell = found;
        onStructureChanged();
        setChanged();
    }

    /** Points every part of {@code box} at {@code to} (null releases them). */
    private void claim(ServerLevel level, ShellStructure.Shell box, ShellStructure.@Nullable Shell to) {
        for (BlockPos pos : BlockPos.betweenClosed(box.min(), box.max())) {
            // Core positions and this entity are skipped. When releasing, only parts still
            // pointing at this box are cleared, so parts already claimed by another shell keep
            // their link.
            if (!box.isCore(pos) && level.getBlockEntity(pos) instanceof ShellMultiblockBlockEntity part
                    && part != this && (to != null || box.equals(part.shell))) {
                part.shell = to;
                part.setChanged();
            }
        }
    }

    @Override
    public boolean isFormed() {
        // True only on the controller, so parts that merely belong to a shell report false.
        return shell != null && shell.min().equals(worldPosition);
    }

    @Override
    public int length() {
        return isFormed() ? shell.length() : 0;
    }

    /** The shell's low end along its axis; NORTH while unformed. */
    @Override
    public Direction getFacing() {
        // For example, a shell along the X axis faces WEST. Any part with a shell reports this,
        // not only the controller.
        return shell != null ? Direction.fromAxisAndDirection(shell.axis(), Direction.AxisDirection.NEGATIVE) : Direction.NORTH;
    }

    @Override
    public Direction getStructureFacing() {
        return getFacing();
    }

    @Override
    public BlockPos getMinCorner() {
        return isFormed() ? shell.min() : worldPosition;
    }

    @Override
    public BlockPos getMaxCorner() {
        return isFormed() ? shell.max() : worldPosition;
    }

    @Override
    public boolean isPart(BlockPos pos) {
        // Only a formed controller answers true; core positions inside the box are not parts.
        return isFormed() && shell.contains(pos) && !shell.isCore(pos);
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        // Each casing asks the controller found for its position what mode applies to this face;
        // without a level or controller, nothing connects.
        ShellMultiblockBlockEntity master = level != null ? ShellStructure.findController(level, worldPosition) : null;
        return master != null ? master.conduitConnectionAt(worldPosition, side, type) : ConnectionMode.NONE;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Port settings persist with every part, while shell membership is rebuilt by the next
        // check.
        ports.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ports.save(output);
    }
}
