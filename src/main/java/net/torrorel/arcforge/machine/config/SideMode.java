package net.torrorel.arcforge.machine.config;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** What a machine face does: takes items or fluids in, puts them out, takes power or heat, or links. */
public enum SideMode implements StringRepresentable {
    NONE, INPUT, OUTPUT, ENERGY, ENERGY_OUTPUT, HEAT, MACHINE_LINK, HYDROGEN, OXYGEN, STEAM, GAS_OUTPUT, HOT_LEG,
    TAILS, NAPHTHA, DIESEL, KEROSENE, LIGHT_OIL, REFINERY_GAS, ETHYLENE, PROPYLENE;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Component getDescription() {
        return Component.translatable("gui.arcforge.side_mode." + getSerializedName());
    }

    /** Whether a wired link pushes the machine's output out of this face. */
    public boolean isOutput() {
        return this == OUTPUT;
    }

    public static SideMode byId(int id) {
        SideMode[] modes = values();
        return id >= 0 && id < modes.length ? modes[id] : NONE;
    }
}
