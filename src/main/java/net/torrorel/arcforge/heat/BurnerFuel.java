/*
 * Maps a fluid to its burner figures: heat per mB, flame temperature and whether it can drive a
 * gas turbine. Five clean fuels read both figures straight from the config. The two sour fuels
 * take their clean sibling's entry and scale it down. Any other fluid yields null, meaning it
 * cannot be burned.
 */
package net.torrorel.arcforge.heat;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModFluids;

import org.jspecify.annotations.Nullable;

/**
 * A fluid a burner can burn: its heat per mB and flame temperature from the config. Sour fuels give a
 * share of their clean sibling's heat, burn cooler and run no gas turbine.
 */
public record BurnerFuel(int huPerMb, int temperature, boolean gasTurbine) {
    /**
     * Values are read from the config on every call, so a changed config shows up the next time
     * this is called without any cache.
     */
    public static @Nullable BurnerFuel of(Fluid fluid) {
        if (fluid == ModFluids.GASOLINE.get()) {
            return clean(ArcforgeConfig.GASOLINE_HU_PER_MB, ArcforgeConfig.GASOLINE_BURN_TEMPERATURE);
        }
        if (fluid == ModFluids.DIESEL.get()) {
            return clean(ArcforgeConfig.DIESEL_HU_PER_MB, ArcforgeConfig.DIESEL_BURN_TEMPERATURE);
        }
        if (fluid == ModFluids.KEROSENE.get()) {
            return clean(ArcforgeConfig.KEROSENE_HU_PER_MB, ArcforgeConfig.KEROSENE_BURN_TEMPERATURE);
        }
        if (fluid == ModFluids.REFINERY_GAS.get()) {
            return clean(ArcforgeConfig.REFINERY_GAS_HU_PER_MB, ArcforgeConfig.REFINERY_GAS_BURN_TEMPERATURE);
        }
        if (fluid == ModFluids.NATURAL_GAS.get()) {
            return clean(ArcforgeConfig.NATURAL_GAS_HU_PER_MB, ArcforgeConfig.NATURAL_GAS_BURN_TEMPERATURE);
        }
        // Each sour fuel recurses into the clean entry for its sibling, so its heat and
        // temperature follow the sibling's config.
        if (fluid == ModFluids.SOUR_DIESEL.get()) return sour(of(ModFluids.DIESEL.get()));
        if (fluid == ModFluids.SOUR_KEROSENE.get()) return sour(of(ModFluids.KEROSENE.get()));
        return null;
    }

    private static BurnerFuel clean(ModConfigSpec.IntValue huPerMb, ModConfigSpec.IntValue temperature) {
        return new BurnerFuel(huPerMb.getAsInt(), temperature.getAsInt(), true);
    }

    /**
     * Heat is the clean value times the share, rounded. For example, 33 HU/mB at a share of 0.75
     * gives 24.75, which rounds to 25. The temperature drops by a fixed amount: 1200 with a drop
     * of 300 gives 900. Turbine use is always false here.
     */
    private static BurnerFuel sour(BurnerFuel clean) {
        return new BurnerFuel((int) Math.round(clean.huPerMb * ArcforgeConfig.SOUR_FUEL_HEAT_SHARE.getAsDouble()),
                clean.temperature - ArcforgeConfig.SOUR_FUEL_TEMPERATURE_DROP.getAsInt(), false);
    }

    /** The flame temperature, at most {@code cap}. */
    public int burnTemperature(int cap) {
        // For example, a fuel at 1500 with a cap of 1000 burns at 1000.
        return Math.min(cap, temperature);
    }
}
