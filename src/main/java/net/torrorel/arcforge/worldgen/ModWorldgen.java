/*
 * Registers the ore features in a deferred register that has to be attached to the mod event bus
 * through register. Each ConfigOre reads its config toggle when it is asked to place, not when it
 * is registered, then makes a fixed number of random tries around the origin. A try turns a block
 * into ore only if that block is a key in the feature's host map. The two iolite features share
 * one toggle.
 */
package net.torrorel.arcforge.worldgen;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModBlocks;

/** Registry for the mod's ore features, each switched on and off by its {@code ores} config toggle. */
public final class ModWorldgen {
    /**
     * Entries exist only once register has attached this to the mod event bus.
     */
    private static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(Registries.FEATURE, "arcforge");

    /**
     * The suppliers are deferred, so the ModBlocks holders are read only when the feature registry
     * fills, not at class load.
     */
    public static final DeferredHolder<Feature<?>, ConfigOre> ORE_GALENA = FEATURES.register("ore_galena",
            () -> new ConfigOre("galena", 8, Map.of(Blocks.STONE, ModBlocks.GALENA_ORE.get())));
    /**
     * Two hosts: stone becomes plain uraninite ore, deepslate the deepslate variant, and any other
     * block is left alone.
     */
    public static final DeferredHolder<Feature<?>, ConfigOre> ORE_URANINITE = FEATURES.register("ore_uraninite",
            () -> new ConfigOre("uraninite", 6, Map.of(Blocks.STONE, ModBlocks.URANINITE_ORE.get(),
                    Blocks.DEEPSLATE, ModBlocks.DEEPSLATE_URANINITE_ORE.get())));
    /**
     * The toggle key is camelCase and differs from the registry name; it has to match the key in
     * ArcforgeConfig.ORES.
     */
    public static final DeferredHolder<Feature<?>, ConfigOre> ORE_HEAVY_MINERAL_SAND = FEATURES.register("ore_heavy_mineral_sand",
            () -> new ConfigOre("heavyMineralSand", 10, Map.of(Blocks.SAND, ModBlocks.HEAVY_MINERAL_SAND.get())));
    public static final DeferredHolder<Feature<?>, ConfigOre> ORE_IOLITE = FEATURES.register("ore_iolite",
            () -> new ConfigOre("iolite", 6, Map.of(Blocks.END_STONE, ModBlocks.IOLITE_ORE.get())));
    /**
     * Shares the iolite toggle with ORE_IOLITE, so one switch turns both off; this one makes 10
     * tries instead of 6.
     */
    public static final DeferredHolder<Feature<?>, ConfigOre> ORE_IOLITE_OUTER = FEATURES.register("ore_iolite_outer",
            () -> new ConfigOre("iolite", 10, Map.of(Blocks.END_STONE, ModBlocks.IOLITE_ORE.get())));

    private ModWorldgen() {
    }

    /**
     * Has to run before the feature registry fires, or none of the holders above resolve.
     */
    public static void register(IEventBus modEventBus) {
        FEATURES.register(modEventBus);
    }

    /** Whether the named ore's {@code ores} toggle is on; the argument is ignored. */
    public record OreEnabled(String ore) implements Predicate<Object> {
        @Override
        public boolean test(Object ignored) {
            // The value is read on every call, so a changed toggle is seen at the next placement.
            return ArcforgeConfig.ORES.get(ore).getAsBoolean();
        }
    }

    /**
     * An ore vein: {@code size} tries in a 5×5×5 cube around the origin, each turning a host block
     * into its ore. Places nothing while the ore's toggle is off.
     */
    public static final class ConfigOre extends Feature<NoneFeatureConfiguration> {
        private final OreEnabled enabled;
        private final int size;
        private final Map<Block, Block> hosts;

        public ConfigOre(String ore, int size, Map<Block, Block> hosts) {
            super(NoneFeatureConfiguration.CODEC);
            this.enabled = new OreEnabled(ore);
            this.size = size;
            this.hosts = hosts;
        }

        @Override
        public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
            // With the toggle off the level is not touched at all.
            if (!enabled.test(context)) {
                return false;
            }
            WorldGenLevel level = context.level();
            RandomSource random = context.random();
            boolean placed = false;
            for (int i = 0; i < size; i++) {
                // Each axis offset is nextInt(5) - 2: a roll of 0 gives -2 and a roll of 4 gives
                // +2. Tries can land on the same position.
                BlockPos pos = context.origin().offset(random.nextInt(5) - 2, random.nextInt(5) - 2, random.nextInt(5) - 2);
                // A block that is not a host, including ore a previous try already placed, yields
                // null, so size bounds the ore placed rather than counting it.
                Block ore = hosts.get(level.getBlockState(pos).getBlock());
                if (ore != null) {
                    // UPDATE_CLIENTS sends the change to clients without neighbour updates.
                    level.setBlock(pos, ore.defaultBlockState(), Block.UPDATE_CLIENTS);
                    placed = true;
                }
            }
            // True when at least one try converted a block.
            return placed;
        }
    }
}
