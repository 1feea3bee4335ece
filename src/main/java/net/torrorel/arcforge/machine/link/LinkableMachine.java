package net.torrorel.arcforge.machine.link;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.blockentity.logistics.WiredMachineLinkBlockEntity;
import net.torrorel.arcforge.machine.config.ConfigurableMachine;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.MultiblockController;

import org.jspecify.annotations.Nullable;

/**
 * A machine a wired machine link can be {@linkplain MachineLink attached} to.
 * Every linkable host stores a MachineLinkState and answers the link lookups
 * below.
 */
public interface LinkableMachine extends ConfigurableMachine {
    MachineLinkState machineLinkState();

    BlockPos getBlockPos();

    /** The host level, null before it joins one. */
    @Nullable Level getLevel();

    Component getDisplayName();

    /**
     * The link this machine currently honors, null when none. A stored link
     * whose link block is loaded but no longer links back is ignored.
     */
    default @Nullable MachineLink getMachineLink() {
        MachineLink link = machineLinkState().link();
        Level level = getLevel();
        // Without a level, or while the link block's chunk is unloaded, the link cannot be
        // checked, so the stored link is returned unchanged.
        if (link == null || level == null || !level.isLoaded(link.linkPos())) {
            return link;
        }
        // A loaded link block must still link back. If it does not, this returns null but leaves
        // the stored link in place.
        return level.getBlockEntity(link.linkPos()) instanceof WiredMachineLinkBlockEntity wml
                && wml.isLinkedTo(this)
                ? link : null;
    }

    /** True when a link is set and sits on the given face. */
    default boolean isLinkFace(BlockPos pos, Direction side) {
        MachineLink link = getMachineLink();
        return link != null && link.isFace(pos, side);
    }

    /** Adopts a link. Refuses when the machine already honors a link from a
        different link block. No-op (true) for an unchanged link. */
    default boolean claimMachineLink(MachineLink link) {
        MachineLink current = getMachineLink();
        // Only a link this machine currently honors blocks the claim. A stored link whose link
        // block no longer links back does not.
        if (current != null && !current.linkPos().equals(link.linkPos())) {
            return false;
        }
        MachineLink old = machineLinkState().link();
        // Record equality, so re-claiming the same anchor, face and link position fires no change
        // callback.
        if (!link.equals(old)) {
            machineLinkState().set(link);
            onMachineLinkChanged(old);
        }
        return true;
    }

    /** Drops the link when it belongs to the link block at linkPos, leaving another link alone. */
    default void releaseMachineLink(BlockPos linkPos) {
        // Checks the raw stored link rather than getMachineLink, so a link that is stored but
        // ignored can still be released.
        MachineLink old = machineLinkState().link();
        if (old == null || !old.linkPos().equals(linkPos)) {
            return;
        }
        machineLinkState().set(null);
        onMachineLinkChanged(old);
    }

    /** Marks dirty and refreshes capabilities and adjoining conduits for this
        machine, and for the old link's anchor when it lies elsewhere. */
    default void onMachineLinkChanged(@Nullable MachineLink old) {
        ((BlockEntity) this).setChanged();
        Level level = getLevel();
        if (level == null) {
            return;
        }
        // A multiblock may expose the link through any part, so the whole structure box is
        // refreshed, not just the controller.
        if (this instanceof MultiblockController controller) {
            MultiblockAutomation.refresh(level, controller.getMinCorner(), controller.getMaxCorner());
        } else {
            level.invalidateCapabilities(getBlockPos());
            ConduitBlock.refreshAround(level, getBlockPos());
        }
        // When the old link sat on another block, that block is refreshed too, so the old face
        // stops exposing the machine.
        if (old != null && !old.anchor().equals(getBlockPos())) {
            level.invalidateCapabilities(old.anchor());
            ConduitBlock.refreshAround(level, old.anchor());
        }
    }

    /** Tells the loaded link block, if any, that this machine is gone. */
    default void notifyMachineLinkRemoved() {
        MachineLink link = machineLinkState().link();
        Level level = getLevel();
        if (link != null && level != null && level.isLoaded(link.linkPos())
                && level.getBlockEntity(link.linkPos()) instanceof WiredMachineLinkBlockEntity wml) {
            wml.machineRemoved(this);
        }
    }

    /** The side mode link queries currently run under, null when none. */
    default @Nullable SideMode forcedLinkMode() {
        return machineLinkState().forced();
    }

    /**
     * Runs query with the link mode forced, restoring whatever was set before,
     * so nested queries keep the outer mode intact.
     */
    default <T> @Nullable T withForcedMode(SideMode mode, Supplier<@Nullable T> query) {
        MachineLinkState state = machineLinkState();
        SideMode previous = state.forced();
        state.force(mode);
        // The finally block restores the previous mode even if the query throws. A nested call
        // therefore hands the outer mode back.
        try {
            return query.get();
        } finally {
            state.force(previous);
        }
    }
}
