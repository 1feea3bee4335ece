/*
 * Builds one ModConfigSpec by running a single shared builder through the class's static
 * initializers in source order. Each push opens a named section, the fields that follow define
 * keys in it, and the matching pop closes it before the next section opens. SPEC is built only
 * after every section is closed, and each public field is a handle whose get() returns the loaded
 * value. Numbers are declared with a default and an inclusive range, lists with an element check,
 * and the per-ore switches with a helper that nests its own subsection.
 */
package net.torrorel.arcforge.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's settings, one common config. Each section holds the values of one part of the mod;
 * the defaults are the tuned values the game tests rely on.
 */
public final class ArcforgeConfig {
    /**
     * Shared by every field initializer and by ores(). It must stay the first static member, since
     * static initializers run top to bottom and a define placed above it would find it still null.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    static {
        // Opens the worldgen section; every key defined before the matching pop, the ores
        // subsection included, has a path such as worldgen.oilCaverns.
        BUILDER.push("worldgen");
    }

    /**
     * A plain switch with default true; boolean values take no range.
     */
    public static final ModConfigSpec.BooleanValue OIL_CAVERNS = BUILDER.define("oilCaverns", true);
    /**
     * The lowest accepted value is 1, so the interval can't be zero or negative; the ceiling is
     * the whole positive int range.
     */
    public static final ModConfigSpec.IntValue OIL_CAVERN_CHECK_INTERVAL = BUILDER.defineInRange("oilCavernCheckInterval", 200, 1, Integer.MAX_VALUE);
    /**
     * Bounded on both sides, from 1 to 1024, with a default of 32.
     */
    public static final ModConfigSpec.IntValue OIL_REGION_SIZE = BUILDER.defineInRange("oilRegionSize", 32, 1, 1024);
    /**
     * This chance and the five after it are each kept within 0.0 to 1.0 inclusive, and both ends
     * are valid settings.
     */
    public static final ModConfigSpec.DoubleValue OIL_CHANCE = BUILDER.defineInRange("oilChance", 0.1, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue OIL_RICH_CHANCE = BUILDER.defineInRange("oilRichChance", 0.35, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue OIL_SOUR_CHANCE = BUILDER.defineInRange("oilSourChance", 0.3, 0.0, 1.0);
    /**
     * Defaults from oilChance through oilSeepChance are 0.1, 0.35, 0.3, 0.6, 0.25 and 0.3. Each is
     * checked only against its own range, never against the others.
     */
    public static final ModConfigSpec.DoubleValue OIL_SOUR_RICH_CHANCE = BUILDER.defineInRange("oilSourRichChance", 0.6, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue OIL_GAS_CAP_CHANCE = BUILDER.defineInRange("oilGasCapChance", 0.25, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue OIL_SEEP_CHANCE = BUILDER.defineInRange("oilSeepChance", 0.3, 0.0, 1.0);
    /**
     * Accepts 0.0 and anything up to 1000.0; the default is 1.0.
     */
    public static final ModConfigSpec.DoubleValue OIL_AMOUNT_MULTIPLIER = BUILDER.defineInRange("oilAmountMultiplier", 1.0, 0.0, 1000.0);
    /**
     * Zero is allowed here, unlike the check interval above; default 1000.
     */
    public static final ModConfigSpec.IntValue OIL_GAS_PER_BLOCK = BUILDER.defineInRange("oilGasPerBlock", 1000, 0, Integer.MAX_VALUE);
    /**
     * This key and oilMaxY each accept -2048 to 2048 and are validated separately; their defaults
     * are -50 and 20.
     */
    public static final ModConfigSpec.IntValue OIL_MIN_Y = BUILDER.defineInRange("oilMinY", -50, -2048, 2048);
    public static final ModConfigSpec.IntValue OIL_MAX_Y = BUILDER.defineInRange("oilMaxY", 20, -2048, 2048);
    /**
     * The only key in this section whose floor is -1, so -1 passes validation; default 100.
     */
    public static final ModConfigSpec.IntValue SURVEY_COOLDOWN = BUILDER.defineInRange("surveyCooldown", 100, -1, Integer.MAX_VALUE);
    /**
     * The list may be empty. The supplier gives the value for a new entry, the validator only
     * checks that each element is a String, and the default holds the single entry
     * minecraft:overworld.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> OIL_DIMENSIONS = BUILDER.defineListAllowEmpty(
            "oilDimensions", List.of("minecraft:overworld"), () -> "minecraft:overworld", id -> id instanceof String);
    /**
     * Calls ores() while worldgen is still open, so its switches sit at paths such as
     * worldgen.ores.galena. This needs BUILDER to be initialized above.
     */
    public static final Map<String, ModConfigSpec.BooleanValue> ORES = ores("galena", "uraninite", "heavyMineralSand", "iolite");

    static {
        // Closes worldgen; without this pop, the next push would nest oilfield inside worldgen.
        BUILDER.pop();
    }

    static {
        // Opens oilfield, which holds the derrick, pumpjack, gas wellhead and flare keys below.
        BUILDER.push("oilfield");
    }

    /**
     * Floor 1 here and on derrickBlocksPerPipe, so neither can be set to zero; defaults are 20 and
     * 4.
     */
    public static final ModConfigSpec.IntValue DERRICK_TICKS_PER_BLOCK = BUILDER.defineInRange("derrickTicksPerBlock", 20, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue DERRICK_BLOCKS_PER_PIPE = BUILDER.defineInRange("derrickBlocksPerPipe", 4, 1, Integer.MAX_VALUE);
    /**
     * Capacity keys in this section share the floor 1, while per-tick keys such as the next one
     * may be 0.
     */
    public static final ModConfigSpec.IntValue DERRICK_ENERGY_CAPACITY = BUILDER.defineInRange("derrickEnergyCapacity", 100000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue DERRICK_ENERGY_PER_TICK = BUILDER.defineInRange("derrickEnergyPerTick", 100, 0, Integer.MAX_VALUE);
    /**
     * The max input floor is 1, so a zero input limit cannot be configured.
     */
    public static final ModConfigSpec.IntValue DERRICK_MAX_INPUT = BUILDER.defineInRange("derrickMaxInput", 1000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue DERRICK_WATER_CAPACITY = BUILDER.defineInRange("derrickWaterCapacity", 16000, 1, Integer.MAX_VALUE);
    /**
     * Per-tick water accepts 0; default 5.
     */
    public static final ModConfigSpec.IntValue DERRICK_WATER_PER_TICK = BUILDER.defineInRange("derrickWaterPerTick", 5, 0, Integer.MAX_VALUE);
    /**
     * The pumpjack's energy capacity of 50000 and max input of 500 are half the derrick's 100000
     * and 1000, under the same floors; its per-tick draw is 40.
     */
    public static final ModConfigSpec.IntValue PUMPJACK_ENERGY_CAPACITY = BUILDER.defineInRange("pumpjackEnergyCapacity", 50000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue PUMPJACK_ENERGY_PER_TICK = BUILDER.defineInRange("pumpjackEnergyPerTick", 40, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue PUMPJACK_MAX_INPUT = BUILDER.defineInRange("pumpjackMaxInput", 500, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue PUMPJACK_RATE = BUILDER.defineInRange("pumpjackRate", 20, 0, Integer.MAX_VALUE);
    /**
     * A share from 0.0 to 1.0 with default 0.1; gasWellheadMinShare below has the same range with
     * default 0.2.
     */
    public static final ModConfigSpec.DoubleValue PUMPJACK_MIN_SHARE = BUILDER.defineInRange("pumpjackMinShare", 0.1, 0.0, 1.0);
    /**
     * Trickle may be 0; default 40, against 10 for the gas wellhead.
     */
    public static final ModConfigSpec.IntValue PUMPJACK_TRICKLE = BUILDER.defineInRange("pumpjackTrickle", 40, 0, Integer.MAX_VALUE);
    /**
     * Tank capacities here are 32000 for the pumpjack and the gas wellhead and 8000 for the flare,
     * each at least 1.
     */
    public static final ModConfigSpec.IntValue PUMPJACK_TANK_CAPACITY = BUILDER.defineInRange("pumpjackTankCapacity", 32000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue GAS_WELLHEAD_RATE = BUILDER.defineInRange("gasWellheadRate", 20, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.DoubleValue GAS_WELLHEAD_MIN_SHARE = BUILDER.defineInRange("gasWellheadMinShare", 0.2, 0.0, 1.0);
    public static final ModConfigSpec.IntValue GAS_WELLHEAD_TRICKLE = BUILDER.defineInRange("gasWellheadTrickle", 10, 0, Integer.MAX_VALUE);
    /**
     * Floor 0 and default 1000, the same shape as the refinery output rates in the next section.
     */
    public static final ModConfigSpec.IntValue GAS_WELLHEAD_OUTPUT_RATE = BUILDER.defineInRange("gasWellheadOutputRate", 1000, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue GAS_WELLHEAD_TANK_CAPACITY = BUILDER.defineInRange("gasWellheadTankCapacity", 32000, 1, Integer.MAX_VALUE);
    /**
     * The flare rate accepts 0; default 100.
     */
    public static final ModConfigSpec.IntValue FLARE_RATE = BUILDER.defineInRange("flareRate", 100, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue FLARE_TANK_CAPACITY = BUILDER.defineInRange("flareTankCapacity", 8000, 1, Integer.MAX_VALUE);

    static {
        BUILDER.pop();
    }

    static {
        // Opens refining. Most units repeat one pattern: a time with floor 1 and default 100,
        // capacities of 16000 with floor 1, a heat capacity of 100000, and a max temperature
        // between 20 and 10000 with default 1500.
        BUILDER.push("refining");
    }

    public static final ModConfigSpec.IntValue CRACKING_TIME = BUILDER.defineInRange("crackingTime", 100, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue CRACKING_FEED_CAPACITY = BUILDER.defineInRange("crackingFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue CRACKING_SECOND_FEED_CAPACITY = BUILDER.defineInRange("crackingSecondFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue CRACKING_PRODUCT_CAPACITY = BUILDER.defineInRange("crackingProductCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue CRACKING_HEAT_CAPACITY = BUILDER.defineInRange("crackingHeatCapacity", 100000, 1, Integer.MAX_VALUE);
    /**
     * The floor is 20, not 0 or 1, and the ceiling is 10000; the max temperature keys of the other
     * units share this range.
     */
    public static final ModConfigSpec.IntValue CRACKING_MAX_TEMPERATURE = BUILDER.defineInRange("crackingMaxTemperature", 1500, 20, 10000);
    /**
     * The steam cracker mirrors the cracking unit's six keys with identical defaults and ranges,
     * but changing one key never changes the other unit's.
     */
    public static final ModConfigSpec.IntValue STEAM_CRACKER_TIME = BUILDER.defineInRange("steamCrackerTime", 100, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue STEAM_CRACKER_FEED_CAPACITY = BUILDER.defineInRange("steamCrackerFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue STEAM_CRACKER_SECOND_FEED_CAPACITY = BUILDER.defineInRange("steamCrackerSecondFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue STEAM_CRACKER_PRODUCT_CAPACITY = BUILDER.defineInRange("steamCrackerProductCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue STEAM_CRACKER_HEAT_CAPACITY = BUILDER.defineInRange("steamCrackerHeatCapacity", 100000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue STEAM_CRACKER_MAX_TEMPERATURE = BUILDER.defineInRange("steamCrackerMaxTemperature", 1500, 20, 10000);
    /**
     * The reformer has no second feed and adds an output rate that may be 0.
     */
    public static final ModConfigSpec.IntValue REFORMER_TIME = BUILDER.defineInRange("reformerTime", 100, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue REFORMER_FEED_CAPACITY = BUILDER.defineInRange("reformerFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue REFORMER_PRODUCT_CAPACITY = BUILDER.defineInRange("reformerProductCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue REFORMER_HEAT_CAPACITY = BUILDER.defineInRange("reformerHeatCapacity", 100000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue REFORMER_MAX_TEMPERATURE = BUILDER.defineInRange("reformerMaxTemperature", 1500, 20, 10000);
    public static final ModConfigSpec.IntValue REFORMER_OUTPUT_RATE = BUILDER.defineInRange("reformerOutputRate", 1000, 0, Integer.MAX_VALUE);
    /**
     * The coker has the same key set, defaults and ranges as the reformer.
     */
    public static final ModConfigSpec.IntValue COKER_TIME = BUILDER.defineInRange("cokerTime", 100, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue COKER_FEED_CAPACITY = BUILDER.defineInRange("cokerFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue COKER_PRODUCT_CAPACITY = BUILDER.defineInRange("cokerProductCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue COKER_HEAT_CAPACITY = BUILDER.defineInRange("cokerHeatCapacity", 100000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue COKER_MAX_TEMPERATURE = BUILDER.defineInRange("cokerMaxTemperature", 1500, 20, 10000);
    public static final ModConfigSpec.IntValue COKER_OUTPUT_RATE = BUILDER.defineInRange("cokerOutputRate", 1000, 0, Integer.MAX_VALUE);
    /**
     * The blender has no heat keys; it has an energy capacity and a max input instead, both with
     * floor 1.
     */
    public static final ModConfigSpec.IntValue BLENDER_TIME = BUILDER.defineInRange("blenderTime", 100, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue BLENDER_FEED_CAPACITY = BUILDER.defineInRange("blenderFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue BLENDER_PRODUCT_CAPACITY = BUILDER.defineInRange("blenderProductCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue BLENDER_ENERGY_CAPACITY = BUILDER.defineInRange("blenderEnergyCapacity", 100000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue BLENDER_MAX_INPUT = BUILDER.defineInRange("blenderMaxInput", 1000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue BLENDER_OUTPUT_RATE = BUILDER.defineInRange("blenderOutputRate", 1000, 0, Integer.MAX_VALUE);
    /**
     * The hydrotreater is the only unit here with both heat and energy keys, nine keys in all
     * including its output rate.
     */
    public static final ModConfigSpec.IntValue HYDROTREATER_TIME = BUILDER.defineInRange("hydrotreaterTime", 100, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue HYDROTREATER_FEED_CAPACITY = BUILDER.defineInRange("hydrotreaterFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue HYDROTREATER_SECOND_FEED_CAPACITY = BUILDER.defineInRange("hydrotreaterSecondFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue HYDROTREATER_PRODUCT_CAPACITY = BUILDER.defineInRange("hydrotreaterProductCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue HYDROTREATER_HEAT_CAPACITY = BUILDER.defineInRange("hydrotreaterHeatCapacity", 100000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue HYDROTREATER_MAX_TEMPERATURE = BUILDER.defineInRange("hydrotreaterMaxTemperature", 1500, 20, 10000);
    public static final ModConfigSpec.IntValue HYDROTREATER_ENERGY_CAPACITY = BUILDER.defineInRange("hydrotreaterEnergyCapacity", 100000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue HYDROTREATER_MAX_INPUT = BUILDER.defineInRange("hydrotreaterMaxInput", 1000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue HYDROTREATER_OUTPUT_RATE = BUILDER.defineInRange("hydrotreaterOutputRate", 1000, 0, Integer.MAX_VALUE);
    /**
     * Sulfur recovery has two feeds, a product, heat capacity, max temperature, time and output
     * rate, seven keys in all.
     */
    public static final ModConfigSpec.IntValue SULFUR_RECOVERY_TIME = BUILDER.defineInRange("sulfurRecoveryTime", 100, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue SULFUR_RECOVERY_FEED_CAPACITY = BUILDER.defineInRange("sulfurRecoveryFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue SULFUR_RECOVERY_SECOND_FEED_CAPACITY = BUILDER.defineInRange("sulfurRecoverySecondFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue SULFUR_RECOVERY_PRODUCT_CAPACITY = BUILDER.defineInRange("sulfurRecoveryProductCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue SULFUR_RECOVERY_HEAT_CAPACITY = BUILDER.defineInRange("sulfurRecoveryHeatCapacity", 100000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue SULFUR_RECOVERY_MAX_TEMPERATURE = BUILDER.defineInRange("sulfurRecoveryMaxTemperature", 1500, 20, 10000);
    public static final ModConfigSpec.IntValue SULFUR_RECOVERY_OUTPUT_RATE = BUILDER.defineInRange("sulfurRecoveryOutputRate", 1000, 0, Integer.MAX_VALUE);
    /**
     * The smr keys match sulfur recovery's set and defaults.
     */
    public static final ModConfigSpec.IntValue SMR_TIME = BUILDER.defineInRange("smrTime", 100, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue SMR_FEED_CAPACITY = BUILDER.defineInRange("smrFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue SMR_SECOND_FEED_CAPACITY = BUILDER.defineInRange("smrSecondFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue SMR_PRODUCT_CAPACITY = BUILDER.defineInRange("smrProductCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue SMR_HEAT_CAPACITY = BUILDER.defineInRange("smrHeatCapacity", 100000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue SMR_MAX_TEMPERATURE = BUILDER.defineInRange("smrMaxTemperature", 1500, 20, 10000);
    public static final ModConfigSpec.IntValue SMR_OUTPUT_RATE = BUILDER.defineInRange("smrOutputRate", 1000, 0, Integer.MAX_VALUE);
    /**
     * Unlike the output rates above, this feed rate has floor 1, so it cannot be configured to 0;
     * default 50.
     */
    public static final ModConfigSpec.IntValue DISTILLATION_FEED_RATE = BUILDER.defineInRange("distillationFeedRate", 50, 1, Integer.MAX_VALUE);

    static {
        BUILDER.pop();
    }

    static {
        // Opens fuels. Each named fuel has a pair: a value per mb with floor 1 and a burn
        // temperature between 1 and 10000.
        BUILDER.push("fuels");
    }

    /**
     * Defaults by fuel: gasoline 120 and 1100, diesel 140 and 1000, kerosene 130 and 1050,
     * refinery gas 60 and 1200, natural gas 50 and 1150.
     */
    public static final ModConfigSpec.IntValue GASOLINE_HU_PER_MB = BUILDER.defineInRange("gasolineHuPerMb", 120, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue GASOLINE_BURN_TEMPERATURE = BUILDER.defineInRange("gasolineBurnTemperature", 1100, 1, 10000);
    public static final ModConfigSpec.IntValue DIESEL_HU_PER_MB = BUILDER.defineInRange("dieselHuPerMb", 140, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue DIESEL_BURN_TEMPERATURE = BUILDER.defineInRange("dieselBurnTemperature", 1000, 1, 10000);
    public static final ModConfigSpec.IntValue KEROSENE_HU_PER_MB = BUILDER.defineInRange("keroseneHuPerMb", 130, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue KEROSENE_BURN_TEMPERATURE = BUILDER.defineInRange("keroseneBurnTemperature", 1050, 1, 10000);
    public static final ModConfigSpec.IntValue REFINERY_GAS_HU_PER_MB = BUILDER.defineInRange("refineryGasHuPerMb", 60, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue REFINERY_GAS_BURN_TEMPERATURE = BUILDER.defineInRange("refineryGasBurnTemperature", 1200, 1, 10000);
    public static final ModConfigSpec.IntValue NATURAL_GAS_HU_PER_MB = BUILDER.defineInRange("naturalGasHuPerMb", 50, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue NATURAL_GAS_BURN_TEMPERATURE = BUILDER.defineInRange("naturalGasBurnTemperature", 1150, 1, 10000);
    /**
     * A share from 0.0 to 1.0 with default 0.8; the key after it is a drop from 0 to 10000 with
     * default 100.
     */
    public static final ModConfigSpec.DoubleValue SOUR_FUEL_HEAT_SHARE = BUILDER.defineInRange("sourFuelHeatShare", 0.8, 0.0, 1.0);
    public static final ModConfigSpec.IntValue SOUR_FUEL_TEMPERATURE_DROP = BUILDER.defineInRange("sourFuelTemperatureDrop", 100, 0, 10000);
    /**
     * The range is 0.0 to 10.0, so this bonus may exceed 1.0; default 0.25.
     */
    public static final ModConfigSpec.DoubleValue LUBRICANT_PREMIUM_BONUS = BUILDER.defineInRange("lubricantPremiumBonus", 0.25, 0.0, 10.0);

    static {
        BUILDER.pop();
    }

    static {
        // Opens dieselGenerator, whose keys follow until the next pop.
        BUILDER.push("dieselGenerator");
    }

    /**
     * Three output caps: 2000 for the base key and 3500 and 5000 for the V12 and V16 keys, each at
     * least 1 and each validated alone.
     */
    public static final ModConfigSpec.IntValue DIESEL_GENERATOR_MAX_OUTPUT = BUILDER.defineInRange("dieselGeneratorMaxOutput", 2000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue DIESEL_GENERATOR_MAX_OUTPUT_V12 = BUILDER.defineInRange("dieselGeneratorMaxOutputV12", 3500, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue DIESEL_GENERATOR_MAX_OUTPUT_V16 = BUILDER.defineInRange("dieselGeneratorMaxOutputV16", 5000, 1, Integer.MAX_VALUE);
    /**
     * Efficiencies range from 0.0 to 10.0, with defaults 1.1 for V12 and 1.2 for V16; there is no
     * base efficiency key.
     */
    public static final ModConfigSpec.DoubleValue DIESEL_GENERATOR_EFFICIENCY_V12 = BUILDER.defineInRange("dieselGeneratorEfficiencyV12", 1.1, 0.0, 10.0);
    public static final ModConfigSpec.DoubleValue DIESEL_GENERATOR_EFFICIENCY_V16 = BUILDER.defineInRange("dieselGeneratorEfficiencyV16", 1.2, 0.0, 10.0);
    /**
     * Floor 1, default 60.
     */
    public static final ModConfigSpec.IntValue DIESEL_GENERATOR_SPIN_UP = BUILDER.defineInRange("dieselGeneratorSpinUp", 60, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue DIESEL_GENERATOR_ENERGY_CAPACITY = BUILDER.defineInRange("dieselGeneratorEnergyCapacity", 200000, 1, Integer.MAX_VALUE);
    /**
     * This output rate has floor 1, while the refinery output rates allow 0; default 20000.
     */
    public static final ModConfigSpec.IntValue DIESEL_GENERATOR_MAX_OUTPUT_RATE = BUILDER.defineInRange("dieselGeneratorMaxOutputRate", 20000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue DIESEL_GENERATOR_TANK_CAPACITY = BUILDER.defineInRange("dieselGeneratorTankCapacity", 16000, 1, Integer.MAX_VALUE);

    static {
        BUILDER.pop();
    }

    static {
        // Opens steam, with four keys.
        BUILDER.push("steam");
    }

    /**
     * The lowest value is 0.001, so this double can't be set to 0; the ceiling is 1e9 and the
     * default 10.0.
     */
    public static final ModConfigSpec.DoubleValue STEAM_GENERATOR_STEAM_HEAT = BUILDER.defineInRange("steamGeneratorSteamHeat", 10.0, 0.001, 1000000000.0);
    public static final ModConfigSpec.IntValue STEAM_GENERATOR_TANK_PER_BLOCK = BUILDER.defineInRange("steamGeneratorTankPerBlock", 8000, 1, Integer.MAX_VALUE);
    /**
     * The tube rate and the per-section flow below both have floor 1, with defaults 500 and 30.
     */
    public static final ModConfigSpec.IntValue STEAM_GENERATOR_TUBE_RATE = BUILDER.defineInRange("steamGeneratorTubeRate", 500, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue TURBINE_ARRAY_FLOW_PER_SECTION = BUILDER.defineInRange("turbineArrayFlowPerSection", 30, 1, Integer.MAX_VALUE);

    static {
        BUILDER.pop();
    }

    static {
        // Opens logistics, which mixes heat, link and output limit keys.
        BUILDER.push("logistics");
    }

    /**
     * Contact and pipe rates both accept 0, with defaults 1000 and 2000.
     */
    public static final ModConfigSpec.IntValue HEAT_CONTACT_RATE = BUILDER.defineInRange("heatContactRate", 1000, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue HEAT_PIPE_RATE = BUILDER.defineInRange("heatPipeRate", 2000, 0, Integer.MAX_VALUE);
    /**
     * A double from 0.0 to 100.0, default 0.5.
     */
    public static final ModConfigSpec.DoubleValue HEAT_PIPE_LOSS_PER_BLOCK = BUILDER.defineInRange("heatPipeLossPerBlock", 0.5, 0.0, 100.0);
    /**
     * Both length limits range from 1 to 1024, with defaults 32 for heat pipes and 16 for link
     * conduits.
     */
    public static final ModConfigSpec.IntValue HEAT_PIPE_MAX_LENGTH = BUILDER.defineInRange("heatPipeMaxLength", 32, 1, 1024);
    public static final ModConfigSpec.IntValue LINK_CONDUIT_MAX_LENGTH = BUILDER.defineInRange("linkConduitMaxLength", 16, 1, 1024);
    /**
     * Floor 1, default 10.
     */
    public static final ModConfigSpec.IntValue MULTIBLOCK_PUSH_INTERVAL = BUILDER.defineInRange("multiblockPushInterval", 10, 1, Integer.MAX_VALUE);
    /**
     * The delay accepts 0; default 100.
     */
    public static final ModConfigSpec.IntValue OUTPUT_LIMIT_DELAY = BUILDER.defineInRange("outputLimitDelay", 100, 0, Integer.MAX_VALUE);
    /**
     * Both percent keys stop at 100. The full percent starts at 1 with default 90, while the
     * shortfall percent may be 0 with default 50.
     */
    public static final ModConfigSpec.IntValue OUTPUT_LIMIT_FULL_PERCENT = BUILDER.defineInRange("outputLimitFullPercent", 90, 1, 100);
    public static final ModConfigSpec.IntValue OUTPUT_LIMIT_SHORTFALL_PERCENT = BUILDER.defineInRange("outputLimitShortfallPercent", 50, 0, 100);

    static {
        BUILDER.pop();
    }

    static {
        // Opens waterIntake.
        BUILDER.push("waterIntake");
    }

    /**
     * The rate accepts 0; default 8000.
     */
    public static final ModConfigSpec.IntValue WATER_INTAKE_RATE = BUILDER.defineInRange("waterIntakeRate", 8000, 0, Integer.MAX_VALUE);
    /**
     * Floor 1.0, so the multiplier can't drop below one; ceiling 100.0, default 1.25.
     */
    public static final ModConfigSpec.DoubleValue WATER_INTAKE_OPEN_WATER_MULTIPLIER = BUILDER.defineInRange("waterIntakeOpenWaterMultiplier", 1.25, 1.0, 100.0);
    /**
     * Accepts 0; default 64.
     */
    public static final ModConfigSpec.IntValue WATER_INTAKE_MIN_WATER = BUILDER.defineInRange("waterIntakeMinWater", 64, 0, Integer.MAX_VALUE);
    /**
     * A double from 0.0 to 1000.0, default 0.25.
     */
    public static final ModConfigSpec.DoubleValue WATER_INTAKE_FE_PER_MB = BUILDER.defineInRange("waterIntakeFePerMb", 0.25, 0.0, 1000.0);
    /**
     * The energy capacity of 200000 and the tank of 100000 below are both at least 1.
     */
    public static final ModConfigSpec.IntValue WATER_INTAKE_ENERGY_CAPACITY = BUILDER.defineInRange("waterIntakeEnergyCapacity", 200000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue WATER_INTAKE_TANK = BUILDER.defineInRange("waterIntakeTank", 100000, 1, Integer.MAX_VALUE);
    /**
     * Floor 1, default 100.
     */
    public static final ModConfigSpec.IntValue WATER_INTAKE_SCAN_INTERVAL = BUILDER.defineInRange("waterIntakeScanInterval", 100, 1, Integer.MAX_VALUE);
    /**
     * An empty list is allowed. The defaults are the two tags minecraft:is_ocean and
     * minecraft:is_river, a new entry starts as minecraft:is_ocean, and the element check accepts
     * any String.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WATER_INTAKE_OPEN_WATER_TAGS = BUILDER.defineListAllowEmpty(
            "waterIntakeOpenWaterTags", List.of("minecraft:is_ocean", "minecraft:is_river"), () -> "minecraft:is_ocean", tag -> tag instanceof String);

    static {
        BUILDER.pop();
    }

    static {
        // Opens storage.
        BUILDER.push("storage");
    }

    /**
     * Fluid and gas capacities default to 32000 and 64000, each with floor 1.
     */
    public static final ModConfigSpec.IntValue FLUID_RESERVOIR_CAPACITY = BUILDER.defineInRange("fluidReservoirCapacity", 32000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue GAS_RESERVOIR_CAPACITY = BUILDER.defineInRange("gasReservoirCapacity", 64000, 1, Integer.MAX_VALUE);
    /**
     * Ranges from 1 to 1000, default 9.
     */
    public static final ModConfigSpec.IntValue ITEM_RESERVOIR_SLOTS = BUILDER.defineInRange("itemReservoirSlots", 9, 1, 1000);
    /**
     * The ratio and the width below both range from 1 to 64, with defaults 3 and 8.
     */
    public static final ModConfigSpec.IntValue ITEM_RESERVOIR_LENGTH_RATIO = BUILDER.defineInRange("itemReservoirLengthRatio", 3, 1, 64);
    public static final ModConfigSpec.IntValue ITEM_RESERVOIR_MAX_WIDTH = BUILDER.defineInRange("itemReservoirMaxWidth", 8, 1, 64);

    static {
        BUILDER.pop();
    }

    static {
        // Opens radiation, the largest boolean group in the class.
        BUILDER.push("radiation");
    }

    /**
     * Three switches, all defaulting to true.
     */
    public static final ModConfigSpec.BooleanValue RADIATION_ENABLED = BUILDER.define("radiationEnabled", true);
    public static final ModConfigSpec.BooleanValue RADIATION_PLAYER_EFFECTS = BUILDER.define("radiationPlayerEffects", true);
    public static final ModConfigSpec.BooleanValue RADIATION_AFFECTS_MOBS = BUILDER.define("radiationAffectsMobs", true);
    /**
     * The check interval has floor 1, while the cache ticks below may be 0; both default to 20.
     */
    public static final ModConfigSpec.IntValue RADIATION_CHECK_INTERVAL = BUILDER.defineInRange("radiationCheckInterval", 20, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue RADIATION_CACHE_TICKS = BUILDER.defineInRange("radiationCacheTicks", 20, 0, Integer.MAX_VALUE);
    /**
     * The radius ranges from 1 to 64 with default 8; max sources below has floor 1 and default 64.
     */
    public static final ModConfigSpec.IntValue RADIATION_RADIUS = BUILDER.defineInRange("radiationRadius", 8, 1, 64);
    public static final ModConfigSpec.IntValue RADIATION_MAX_SOURCES = BUILDER.defineInRange("radiationMaxSources", 64, 1, Integer.MAX_VALUE);
    /**
     * A fraction from 0.0 to 1.0, default 0.5.
     */
    public static final ModConfigSpec.DoubleValue RADIATION_DEFAULT_SHIELDING = BUILDER.defineInRange("radiationDefaultShielding", 0.5, 0.0, 1.0);
    /**
     * Ranges from 0.0 to 100.0, default 0.5.
     */
    public static final ModConfigSpec.DoubleValue RADIATION_INVENTORY_DISTANCE = BUILDER.defineInRange("radiationInventoryDistance", 0.5, 0.0, 100.0);
    /**
     * Floor 1, default 1000.
     */
    public static final ModConfigSpec.IntValue RADIATION_TICKS_PER_HOUR = BUILDER.defineInRange("radiationTicksPerHour", 1000, 1, Integer.MAX_VALUE);
    /**
     * Recovery ranges from 0.0 to 1000.0 with default 0.05; the acute rate below is capped at 1e9
     * with default 1.0.
     */
    public static final ModConfigSpec.DoubleValue RADIATION_RECOVERY = BUILDER.defineInRange("radiationRecovery", 0.05, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue RADIATION_ACUTE_RATE = BUILDER.defineInRange("radiationAcuteRate", 1.0, 0.0, 1000000000.0);
    /**
     * Four thresholds with defaults 1, 2, 4 and 6, each checked only against its own range of 0 to
     * 1e9.
     */
    public static final ModConfigSpec.DoubleValue RADIATION_POISONING_1 = BUILDER.defineInRange("radiationPoisoning1", 1.0, 0.0, 1000000000.0);
    public static final ModConfigSpec.DoubleValue RADIATION_POISONING_2 = BUILDER.defineInRange("radiationPoisoning2", 2.0, 0.0, 1000000000.0);
    public static final ModConfigSpec.DoubleValue RADIATION_POISONING_3 = BUILDER.defineInRange("radiationPoisoning3", 4.0, 0.0, 1000000000.0);
    public static final ModConfigSpec.DoubleValue RADIATION_POISONING_4 = BUILDER.defineInRange("radiationPoisoning4", 6.0, 0.0, 1000000000.0);
    /**
     * Ranges from 0.0 to 1000.0, default 1.0.
     */
    public static final ModConfigSpec.DoubleValue RADIATION_POISONING_DAMAGE = BUILDER.defineInRange("radiationPoisoningDamage", 1.0, 0.0, 1000.0);
    /**
     * Transmission, pickup and shower rate are fractions from 0.0 to 1.0, with defaults 0.1, 0.05
     * and 0.25.
     */
    public static final ModConfigSpec.DoubleValue HAZMAT_TRANSMISSION = BUILDER.defineInRange("hazmatTransmission", 0.1, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue CONTAMINATION_PICKUP = BUILDER.defineInRange("contaminationPickup", 0.05, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue SHOWER_RATE = BUILDER.defineInRange("showerRate", 0.25, 0.0, 1.0);
    /**
     * Shower water accepts 0 with default 50; filter uses below has floor 1 and default 64.
     */
    public static final ModConfigSpec.IntValue SHOWER_WATER = BUILDER.defineInRange("showerWater", 50, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue FILTER_USES = BUILDER.defineInRange("filterUses", 64, 1, Integer.MAX_VALUE);

    static {
        BUILDER.pop();
    }

    static {
        // Opens enrichment.
        BUILDER.push("enrichment");
    }

    /**
     * A double from 0.0 to 1e6, default 0.05.
     */
    public static final ModConfigSpec.DoubleValue CASCADE_SWU_PER_CENTRIFUGE = BUILDER.defineInRange("cascadeSwuPerCentrifuge", 0.05, 0.0, 1000000.0);
    /**
     * Energy per centrifuge accepts 0 with default 50; the capacity below is 200000 with floor 1.
     */
    public static final ModConfigSpec.IntValue CASCADE_ENERGY_PER_CENTRIFUGE = BUILDER.defineInRange("cascadeEnergyPerCentrifuge", 50, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue CASCADE_ENERGY_CAPACITY = BUILDER.defineInRange("cascadeEnergyCapacity", 200000, 1, Integer.MAX_VALUE);
    /**
     * Feed, product and tails capacities each default to 16000 with floor 1.
     */
    public static final ModConfigSpec.IntValue CASCADE_FEED_CAPACITY = BUILDER.defineInRange("cascadeFeedCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue CASCADE_PRODUCT_CAPACITY = BUILDER.defineInRange("cascadeProductCapacity", 16000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue CASCADE_TAILS_CAPACITY = BUILDER.defineInRange("cascadeTailsCapacity", 16000, 1, Integer.MAX_VALUE);
    /**
     * The range is 1.0 to 20.0 and the default sits at the ceiling, so a config can only lower it.
     */
    public static final ModConfigSpec.DoubleValue CASCADE_MAX_TARGET = BUILDER.defineInRange("cascadeMaxTarget", 20.0, 1.0, 20.0);
    /**
     * Energy per tray accepts 0 with default 20; tank per block has floor 1 and default 4000.
     */
    public static final ModConfigSpec.IntValue HEAVY_WATER_ENERGY_PER_TRAY = BUILDER.defineInRange("heavyWaterEnergyPerTray", 20, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue HEAVY_WATER_TANK_PER_BLOCK = BUILDER.defineInRange("heavyWaterTankPerBlock", 4000, 1, Integer.MAX_VALUE);

    static {
        BUILDER.pop();
    }

    static {
        // Opens reactor, the longest section.
        BUILDER.push("reactor");
    }

    /**
     * Channel heat may be 0, default 4000.0; vessel heat capacity has floor 1.0, default 2000.0;
     * both are capped at 1e9.
     */
    public static final ModConfigSpec.DoubleValue REACTOR_CHANNEL_HEAT = BUILDER.defineInRange("reactorChannelHeat", 4000.0, 0.0, 1000000000.0);
    public static final ModConfigSpec.DoubleValue REACTOR_VESSEL_HEAT_CAPACITY = BUILDER.defineInRange("reactorVesselHeatCapacity", 2000.0, 1.0, 1000000000.0);
    /**
     * Hot coolant heat and boiling heat both have floor 0.001, so neither can be 0; defaults are
     * 60.0 and 12.0.
     */
    public static final ModConfigSpec.DoubleValue REACTOR_HOT_COOLANT_HEAT = BUILDER.defineInRange("reactorHotCoolantHeat", 60.0, 0.001, 1000000000.0);
    public static final ModConfigSpec.DoubleValue REACTOR_BOILING_HEAT = BUILDER.defineInRange("reactorBoilingHeat", 12.0, 0.001, 1000000000.0);
    /**
     * Floor 1.0, default 2000.0.
     */
    public static final ModConfigSpec.DoubleValue REACTOR_COOLANT_PER_BLOCK = BUILDER.defineInRange("reactorCoolantPerBlock", 2000.0, 1.0, 1000000000.0);
    /**
     * The decay fraction stays within 0.0 to 1.0 with default 0.065; the decay time below has
     * floor 1.0 and default 1200.0.
     */
    public static final ModConfigSpec.DoubleValue REACTOR_DECAY_FRACTION = BUILDER.defineInRange("reactorDecayFraction", 0.065, 0.0, 1.0);
    public static final ModConfigSpec.DoubleValue REACTOR_DECAY_TIME = BUILDER.defineInRange("reactorDecayTime", 1200.0, 1.0, 1000000000.0);
    /**
     * Half-lives default to 800.0 for iodine and 1100.0 for xenon, each at least 1.0.
     */
    public static final ModConfigSpec.DoubleValue REACTOR_IODINE_HALF_LIFE = BUILDER.defineInRange("reactorIodineHalfLife", 800.0, 1.0, 1000000000.0);
    public static final ModConfigSpec.DoubleValue REACTOR_XENON_HALF_LIFE = BUILDER.defineInRange("reactorXenonHalfLife", 1100.0, 1.0, 1000000000.0);
    /**
     * Floor 1e-06, so it is never 0, and ceiling 10.0; default 0.02.
     */
    public static final ModConfigSpec.DoubleValue REACTOR_PROMPT_GENERATION = BUILDER.defineInRange("reactorPromptGeneration", 0.02, 1e-06, 10.0);
    /**
     * The only ceiling in this class at 1e12 rather than 1e9; floor 1.0, default 1152000.0.
     */
    public static final ModConfigSpec.DoubleValue REACTOR_ROD_LIFE = BUILDER.defineInRange("reactorRodLife", 1152000.0, 1.0, 1000000000000.0);
    /**
     * Ranges from 1e-06 to 1.0 with default 0.02, the same default as prompt generation under a
     * lower ceiling.
     */
    public static final ModConfigSpec.DoubleValue REACTOR_ROD_SPEED = BUILDER.defineInRange("reactorRodSpeed", 0.02, 1e-06, 1.0);
    /**
     * Floor 1, default 40.
     */
    public static final ModConfigSpec.IntValue REACTOR_SCRAM_TICKS = BUILDER.defineInRange("reactorScramTicks", 40, 1, Integer.MAX_VALUE);
    /**
     * Fuel melt at 2800.0 and clad failure at 1200.0 share the range 0.0 to 100000.0 and are
     * validated separately.
     */
    public static final ModConfigSpec.DoubleValue REACTOR_FUEL_MELT = BUILDER.defineInRange("reactorFuelMelt", 2800.0, 0.0, 100000.0);
    public static final ModConfigSpec.DoubleValue REACTOR_CLAD_FAILURE = BUILDER.defineInRange("reactorCladFailure", 1200.0, 0.0, 100000.0);
    /**
     * Ranges from 0.0 to 1e9, default 6000.0.
     */
    public static final ModConfigSpec.DoubleValue ZIRCONIUM_HYDROGEN = BUILDER.defineInRange("zirconiumHydrogen", 6000.0, 0.0, 1000000000.0);
    /**
     * Floor 1.0, ceiling 100.0, default 1.3.
     */
    public static final ModConfigSpec.DoubleValue VESSEL_BURST_FACTOR = BUILDER.defineInRange("vesselBurstFactor", 1.3, 1.0, 100.0);
    /**
     * Floor 1.0, ceiling 1e6, default 8.0.
     */
    public static final ModConfigSpec.DoubleValue EXCURSION_POWER = BUILDER.defineInRange("excursionPower", 8.0, 1.0, 1000000.0);
    /**
     * Ranges from 0.0 to 100.0, default 0.4.
     */
    public static final ModConfigSpec.DoubleValue RELIEF_PER_VALVE = BUILDER.defineInRange("reliefPerValve", 0.4, 0.0, 100.0);
    /**
     * Three dose values capped at 1e9, with defaults 0.5 for running, 0.01 for a fresh rod and 5.0
     * for a spent rod.
     */
    public static final ModConfigSpec.DoubleValue REACTOR_RUNNING_DOSE = BUILDER.defineInRange("reactorRunningDose", 0.5, 0.0, 1000000000.0);
    public static final ModConfigSpec.DoubleValue REACTOR_FRESH_ROD_DOSE = BUILDER.defineInRange("reactorFreshRodDose", 0.01, 0.0, 1000000000.0);
    public static final ModConfigSpec.DoubleValue REACTOR_SPENT_ROD_DOSE = BUILDER.defineInRange("reactorSpentRodDose", 5.0, 0.0, 1000000000.0);
    /**
     * Hot rod heat of 50.0 and spent fuel cooling of 6000.0 both range from 0.0 to 1e9.
     */
    public static final ModConfigSpec.DoubleValue REACTOR_HOT_ROD_HEAT = BUILDER.defineInRange("reactorHotRodHeat", 50.0, 0.0, 1000000000.0);
    public static final ModConfigSpec.DoubleValue REACTOR_SPENT_FUEL_COOLING = BUILDER.defineInRange("reactorSpentFuelCooling", 6000.0, 0.0, 1000000000.0);
    /**
     * A half-life with floor 1.0, default 600.0.
     */
    public static final ModConfigSpec.DoubleValue AIR_ACTIVITY_HALF_LIFE = BUILDER.defineInRange("airActivityHalfLife", 600.0, 1.0, 1000000000.0);
    /**
     * Floor 1, default 4096.
     */
    public static final ModConfigSpec.IntValue CONTAINMENT_MAX_VOLUME = BUILDER.defineInRange("containmentMaxVolume", 4096, 1, Integer.MAX_VALUE);
    /**
     * Ranges from 0.0 to 1000.0, default 6.0.
     */
    public static final ModConfigSpec.DoubleValue CONTAINMENT_STRENGTH = BUILDER.defineInRange("containmentStrength", 6.0, 0.0, 1000.0);
    /**
     * Ignition at 4.0 and recombiner rate at 0.05 both range from 0.0 to 100.0.
     */
    public static final ModConfigSpec.DoubleValue HYDROGEN_IGNITION = BUILDER.defineInRange("hydrogenIgnition", 4.0, 0.0, 100.0);
    public static final ModConfigSpec.DoubleValue RECOMBINER_RATE = BUILDER.defineInRange("recombinerRate", 0.05, 0.0, 100.0);
    /**
     * A fraction from 0.0 to 1.0, default 0.5.
     */
    public static final ModConfigSpec.DoubleValue ECCS_LEVEL = BUILDER.defineInRange("eccsLevel", 0.5, 0.0, 1.0);
    /**
     * The accumulator capacity is 32000 with floor 1. The accumulator rate, pump rate and pump
     * energy below may each be 0, with defaults 1000, 500 and 40.
     */
    public static final ModConfigSpec.IntValue ECCS_ACCUMULATOR_CAPACITY = BUILDER.defineInRange("eccsAccumulatorCapacity", 32000, 1, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue ECCS_ACCUMULATOR_RATE = BUILDER.defineInRange("eccsAccumulatorRate", 1000, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue ECCS_PUMP_RATE = BUILDER.defineInRange("eccsPumpRate", 500, 0, Integer.MAX_VALUE);
    public static final ModConfigSpec.IntValue ECCS_PUMP_ENERGY = BUILDER.defineInRange("eccsPumpEnergy", 40, 0, Integer.MAX_VALUE);
    /**
     * Uses the range 0.0 to 100000.0, like the fuel melt and clad failure keys; default 750.0.
     */
    public static final ModConfigSpec.DoubleValue FREEZE_PLUG_MELT = BUILDER.defineInRange("freezePlugMelt", 750.0, 0.0, 100000.0);
    /**
     * The processing rate is a fraction from 0.0 to 1.0 with default 0.01; its energy below
     * accepts 0, with default 40.
     */
    public static final ModConfigSpec.DoubleValue SALT_PROCESSING_RATE = BUILDER.defineInRange("saltProcessingRate", 0.01, 0.0, 1.0);
    public static final ModConfigSpec.IntValue SALT_PROCESSING_ENERGY = BUILDER.defineInRange("saltProcessingEnergy", 40, 0, Integer.MAX_VALUE);

    static {
        BUILDER.pop();
    }

    static {
        // Opens accidents.
        BUILDER.push("accidents");
    }

    /**
     * Two switches, both defaulting to true.
     */
    public static final ModConfigSpec.BooleanValue EXPLOSIONS_BREAK_BLOCKS = BUILDER.define("explosionsBreakBlocks", true);
    public static final ModConfigSpec.BooleanValue MELTDOWN_MELTS_BLOCKS = BUILDER.define("meltdownMeltsBlocks", true);
    /**
     * Explosion and hydrogen explosion scales range from 0.0 to 1000.0, with defaults 3.0 and 1.0;
     * a scale of 0.0 passes validation.
     */
    public static final ModConfigSpec.DoubleValue EXPLOSION_SCALE = BUILDER.defineInRange("explosionScale", 3.0, 0.0, 1000.0);
    public static final ModConfigSpec.DoubleValue HYDROGEN_EXPLOSION_SCALE = BUILDER.defineInRange("hydrogenExplosionScale", 1.0, 0.0, 1000.0);
    /**
     * Ranges from 0.0 to 1000.0, default 24.0.
     */
    public static final ModConfigSpec.DoubleValue EXPLOSION_MAX_RADIUS = BUILDER.defineInRange("explosionMaxRadius", 24.0, 0.0, 1000.0);
    /**
     * Cooling and seep are fractions from 0.0 to 1.0, both defaulting to 0.05.
     */
    public static final ModConfigSpec.DoubleValue CORIUM_COOLING = BUILDER.defineInRange("coriumCooling", 0.05, 0.0, 1.0);
    /**
     * Ranges from 0 to 256, default 6.
     */
    public static final ModConfigSpec.IntValue CORIUM_MELT_DEPTH = BUILDER.defineInRange("coriumMeltDepth", 6, 0, 256);
    public static final ModConfigSpec.DoubleValue CORIUM_SEEP = BUILDER.defineInRange("coriumSeep", 0.05, 0.0, 1.0);
    /**
     * Four fallout switches, all defaulting to true.
     */
    public static final ModConfigSpec.BooleanValue FALLOUT_ENABLED = BUILDER.define("falloutEnabled", true);
    public static final ModConfigSpec.BooleanValue FALLOUT_BLOCKS = BUILDER.define("falloutBlocks", true);
    public static final ModConfigSpec.BooleanValue FALLOUT_PARTICLES = BUILDER.define("falloutParticles", true);
    public static final ModConfigSpec.BooleanValue FALLOUT_SPREADS = BUILDER.define("falloutSpreads", true);
    /**
     * A fraction from 0.0 to 1.0, default 0.01.
     */
    public static final ModConfigSpec.DoubleValue FALLOUT_SPREAD_RATE = BUILDER.defineInRange("falloutSpreadRate", 0.01, 0.0, 1.0);
    /**
     * Ranges from 0 to 1024, default 3.
     */
    public static final ModConfigSpec.IntValue FALLOUT_RADIUS = BUILDER.defineInRange("falloutRadius", 3, 0, 1024);
    /**
     * Ranges from 0.0 to 1e9, default 1.0.
     */
    public static final ModConfigSpec.DoubleValue FALLOUT_PER_CHANNEL = BUILDER.defineInRange("falloutPerChannel", 1.0, 0.0, 1000000000.0);
    /**
     * The short and long half-lives share the floor 0.001, with defaults 8.0 and 300.0.
     */
    public static final ModConfigSpec.DoubleValue FALLOUT_SHORT_HALF_LIFE = BUILDER.defineInRange("falloutShortHalfLife", 8.0, 0.001, 1000000000.0);
    public static final ModConfigSpec.DoubleValue FALLOUT_LONG_HALF_LIFE = BUILDER.defineInRange("falloutLongHalfLife", 300.0, 0.001, 1000000000.0);
    /**
     * A fraction from 0.0 to 1.0, default 0.2.
     */
    public static final ModConfigSpec.DoubleValue FALLOUT_LONG_SHARE = BUILDER.defineInRange("falloutLongShare", 0.2, 0.0, 1.0);

    static {
        BUILDER.pop();
    }

    static {
        // Opens waste.
        BUILDER.push("waste");
    }

    /**
     * Accepts 0; default 20.
     */
    public static final ModConfigSpec.IntValue COMPACTOR_ENERGY = BUILDER.defineInRange("compactorEnergy", 20, 0, Integer.MAX_VALUE);
    /**
     * Ranges from 1 to 64, default 16.
     */
    public static final ModConfigSpec.IntValue CONTAMINATED_PER_DRUM = BUILDER.defineInRange("contaminatedPerDrum", 16, 1, 64);
    /**
     * Max heat is capped at 1e9 with default 50.0; the transmission below is a fraction with
     * default 0.01.
     */
    public static final ModConfigSpec.DoubleValue DRY_CASK_MAX_HEAT = BUILDER.defineInRange("dryCaskMaxHeat", 50.0, 0.0, 1000000000.0);
    public static final ModConfigSpec.DoubleValue DRY_CASK_TRANSMISSION = BUILDER.defineInRange("dryCaskTransmission", 0.01, 0.0, 1.0);
    /**
     * Ranges from 1 to 64, default 3.
     */
    public static final ModConfigSpec.IntValue POOL_DEPTH = BUILDER.defineInRange("poolDepth", 3, 1, 64);
    /**
     * Heat capacity has floor 1.0 with default 500.0; air cooling below may be 0.0, with default
     * 0.5.
     */
    public static final ModConfigSpec.DoubleValue RACK_HEAT_CAPACITY = BUILDER.defineInRange("rackHeatCapacity", 500.0, 1.0, 1000000000.0);
    public static final ModConfigSpec.DoubleValue RACK_AIR_COOLING = BUILDER.defineInRange("rackAirCooling", 0.5, 0.0, 1000000000.0);
    /**
     * Ranges from 0.0 to 100000.0, default 600.0.
     */
    public static final ModConfigSpec.DoubleValue RACK_GLOW_HEAT = BUILDER.defineInRange("rackGlowHeat", 600.0, 0.0, 100000.0);
    /**
     * A y value from -2048 to 2048 with default 0, on the same bounds as the oil y keys.
     */
    public static final ModConfigSpec.IntValue REPOSITORY_MAX_Y = BUILDER.defineInRange("repositoryMaxY", 0, -2048, 2048);
    /**
     * Accepts 0; default 50.
     */
    public static final ModConfigSpec.IntValue PUREX_ENERGY = BUILDER.defineInRange("purexEnergy", 50, 0, Integer.MAX_VALUE);
    /**
     * The plutonium and uranium-233 values both range from 0.0 to 10000.0, with default 250.0.
     */
    public static final ModConfigSpec.DoubleValue PUREX_PLUTONIUM = BUILDER.defineInRange("purexPlutonium", 250.0, 0.0, 10000.0);
    public static final ModConfigSpec.DoubleValue THOREX_URANIUM_233 = BUILDER.defineInRange("thorexUranium233", 250.0, 0.0, 10000.0);
    /**
     * Floor 0.001, ceiling 1e9, default 30.0.
     */
    public static final ModConfigSpec.DoubleValue WASTE_LOG_HALF_LIFE = BUILDER.defineInRange("wasteLogHalfLife", 30.0, 0.001, 1000000000.0);

    static {
        // Closes waste, the last section, so the builder is back at its root before build.
        BUILDER.pop();
    }

    /**
     * Built after every pop, so it holds all the keys above; a define placed after this line would
     * not be part of SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The class holds only static members and is never instantiated.
     */
    private ArcforgeConfig() {}

    /** One on/off switch per ore, in an {@code ores} subsection, keyed by the ore's name. */
    private static Map<String, ModConfigSpec.BooleanValue> ores(String... names) {
        // Pushes a subsection inside whichever section is open at the call, which is worldgen
        // here.
        BUILDER.push("ores");
        // LinkedHashMap keeps the keys in argument order.
        Map<String, ModConfigSpec.BooleanValue> ores = new LinkedHashMap<>();
        // Each ore switch defaults to true and is keyed by the exact name passed.
        for (String name : names) ores.put(name, BUILDER.define(name, true));
        // Pops only the subsection, leaving the caller's section open.
        BUILDER.pop();
        return ores;
    }
}
