package net.torrorel.arcforge.item.tool;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Something whose settings can be copied onto a settings card and pasted back.
 */
public interface SettingsCopyable {
    /** The kind of settings this writes, used to match a card to compatible targets. */
    Identifier settingsKind();

    /**
     * The structure size the settings belong to. Return empty (the default) for targets with no
     * single size.
     */
    default Optional<SettingsCardData.StructureSize> settingsSize() {
        return Optional.empty();
    }

    /** Write the configuration. */
    void writeSettings(ValueOutput values);

    /** Restore the configuration. */
    int readSettings(ValueInput values);

    /** The configuration as plain lines for display. */
    List<Component> describe(ValueInput values);
}
