package net.torrorel.arcforge.api.machine.settings;

/** Outcome of an attempt to apply a setting to a machine, so callers can tell when it did not land. */
public enum SettingResult {
    /** The setting was applied and the machine now reflects it. */
    APPLIED,
    /** The current state already matched; nothing was changed. */
    UNCHANGED,
    /** The machine has no such setting or does not support it. */
    UNSUPPORTED,
    /** The value was not valid for the setting. */
    INVALID,
    /** The setting was understood but refused. */
    REJECTED;

    /** Whether the machine now matches the requested state (a no-op counts as success). */
    public boolean succeeded() {
        // A no-op counts as success because the machine already matches; UNSUPPORTED, INVALID and
        // REJECTED all count as failure.
        return this == APPLIED || this == UNCHANGED;
    }
}
