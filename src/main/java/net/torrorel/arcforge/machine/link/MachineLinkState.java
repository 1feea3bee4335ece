package net.torrorel.arcforge.machine.link;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.torrorel.arcforge.machine.config.SideMode;

import org.jspecify.annotations.Nullable;

/** The link a machine holds, and the mode override link queries run under. */
public final class MachineLinkState {
    private @Nullable MachineLink link;
    /**
     * Only the link is saved. The forced mode is never written and only lasts while withForcedMode
     * runs.
     */
    private @Nullable SideMode forced;

    /** The stored link, null when none. */
    public @Nullable MachineLink link() {
        return link;
    }

    /** Sets or clears the link. */
    void set(@Nullable MachineLink link) {
        // Package-private, so code outside this package changes the link through claimMachineLink
        // or releaseMachineLink.
        this.link = link;
    }

    /** The forced side mode, null when none. */
    public @Nullable SideMode forced() {
        return forced;
    }

    /** Sets or clears the forced mode, via LinkableMachine.withForcedMode. */
    void force(@Nullable SideMode mode) {
        forced = mode;
    }

    /** Reads the link back. */
    public void load(ValueInput input) {
        // A missing or unreadable field reads as no link.
        link = input.read("machine_link", MachineLink.CODEC).orElse(null);
    }

    /** Writes the link, omitting the field when there is none. */
    public void save(ValueOutput output) {
        if (link != null) {
            output.store("machine_link", MachineLink.CODEC, link);
        }
    }
}
