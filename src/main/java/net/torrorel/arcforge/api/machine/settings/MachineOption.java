package net.torrorel.arcforge.api.machine.settings;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * A typed, user-facing setting a machine exposes.
 *
 * <p>{@code id} identifies the setting. {@code value} holds its current value; {@code choices}
 * lists the options of an {@link OptionType#CHOICE}. {@code min}/{@code max} bound an
 * {@link OptionType#INTEGER}. {@code choices} is copied on construction.
 */
public record MachineOption(String id, Component name, OptionType type,
                            String value, int min, int max, List<String> choices) {
    /**
     * Copying detaches the record from the caller's list and makes it immutable; a null list or a
     * null element throws.
     */
    public MachineOption {
        choices = List.copyOf(choices);
    }
}
