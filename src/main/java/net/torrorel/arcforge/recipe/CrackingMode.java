package net.torrorel.arcforge.recipe;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.material.Fluid;
import net.torrorel.arcforge.registry.ModFluids;

/** The two cracking modes. */
public enum CrackingMode implements StringRepresentable {
    /** Catalytic cracking — yields naphtha, diesel, refinery gas and light oil. */
    CATALYTIC("catalytic", () -> List.of(
            ModFluids.NAPHTHA.get(), ModFluids.DIESEL.get(), ModFluids.REFINERY_GAS.get(), ModFluids.LIGHT_OIL.get()
    )),
    /** Hydrocracking — yields naphtha, diesel, kerosene and light oil. */
    HYDROCRACKING("hydrocracking", () -> List.of(
            ModFluids.NAPHTHA.get(), ModFluids.DIESEL.get(), ModFluids.KEROSENE.get(), ModFluids.LIGHT_OIL.get()
    ));

    /**
     * Modes are read and written by their serialized name, so changing a name string stops saved
     * values from decoding to that mode.
     */
    public static final Codec<CrackingMode> CODEC = StringRepresentable.fromEnum(CrackingMode::values);

    private final String name;
    private final Supplier<List<Fluid>> products;

    CrackingMode(String name, Supplier<List<Fluid>> products) {
        this.name = name;
        this.products = products;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The fluids this mode outputs — one per product tank (lazy, since the fluids are registered). */
    public List<Fluid> products() {
        return products.get();
    }

    public Component getDescription() {
        // The translation key is built from the serialized name, for example
        // "cracking_mode.arcforge.hydrocracking".
        return Component.translatable("cracking_mode.arcforge." + name);
    }

    /** Decodes a mode from its ordinal, or catalytic if out of range. */
    public static CrackingMode byOrdinal(int ordinal) {
        CrackingMode[] modes = values();
        // This depends on declaration order, so reordering the constants changes what stored
        // ordinals decode to. For example, ordinal 1 gives HYDROCRACKING, while 2 or -1 gives
        // CATALYTIC.
        return ordinal < 0 || ordinal >= modes.length ? CATALYTIC : modes[ordinal];
    }

    /** Resolves a mode by its serialized name, falling back to catalytic for a stale/unknown value. */
    public static CrackingMode byName(String name) {
        for (CrackingMode mode : values()) {
            // The match is exact and case-sensitive. A null name matches nothing and so yields
            // CATALYTIC.
            if (mode.name.equals(name)) {
                return mode;
            }
        }
        return CATALYTIC;
    }
}
