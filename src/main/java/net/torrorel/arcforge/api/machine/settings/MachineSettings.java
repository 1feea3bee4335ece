package net.torrorel.arcforge.api.machine.settings;

/** A machine's settings as the API names them. */
public interface MachineSettings {
    /** The serialized name of the mode set on a face, such as {@code "input"} or {@code "machine_link"}. */
    String sideMode(MachineSide side);

    /** Sets a face's mode by its serialized name. */
    SettingResult setSideMode(MachineSide side, String mode);
}
