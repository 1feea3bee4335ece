package net.torrorel.arcforge.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.registry.ModBlocks;

/**
 * The hollow multiblock vessels, each declared once as a structure spec.
 */
public final class VesselStructures {
    /**
     * This is a static holder for the specs. PUREX's last check always holds, so only its all-air
     * interior rule applies; each other vessel needs at least one working block inside.
     */
    private VesselStructures() {}

    /**
     * The fission reactor: a casing shell with glass, filled with fuel
     * channels, control rods, moderator and reflectors; it needs at least one
     * fuel channel or moderator block inside.
     */
    public static final VesselStructure REACTOR = new VesselStructure(new VesselStructure.Spec(
            "fission_reactor", 3, 7, 3, 9, false,
            state -> state.is(ModBlocks.REACTOR_CASING.get()),
            state -> state.is(ModBlocks.REACTOR_GLASS.get()),
            VesselStructures::reactorFill,
            (level, box) -> any(level, box, ModBlocks.FUEL_CHANNEL.get().defaultBlockState())
                    || any(level, box, ModBlocks.GRAPHITE_MODERATOR.get().defaultBlockState())));

    /**
     * The steam generator: a casing shell filled with tubes or air; it needs
     * at least one tube block inside.
     */
    public static final VesselStructure STEAM_GENERATOR = new VesselStructure(new VesselStructure.Spec(
            "steam_generator", 3, 7, 4, 12, true,
            state -> state.is(ModBlocks.STEAM_GENERATOR_CASING.get()),
            null,
            state -> state.isAir()
                    || state.is(ModBlocks.STEAM_GENERATOR_TUBES.get()),
            (level, box) -> any(level, box,
                    ModBlocks.STEAM_GENERATOR_TUBES.get().defaultBlockState())));

    /**
     * The heavy-water tower: a casing shell filled with exchange trays or air;
     * it needs at least one tray inside.
     */
    public static final VesselStructure HEAVY_WATER_TOWER = new VesselStructure(new VesselStructure.Spec(
            "heavy_water_tower", 3, 5, 4, 8, true,
            state -> state.is(ModBlocks.HEAVY_WATER_TOWER_CASING.get()),
            null,
            state -> state.isAir()
                    || state.is(ModBlocks.EXCHANGE_TRAY.get()),
            (level, box) -> any(level, box,
                    ModBlocks.EXCHANGE_TRAY.get().defaultBlockState())));

    /**
     * The PUREX plant: a hot cell casing with windows around an empty interior.
     */
    public static final VesselStructure PUREX = new VesselStructure(new VesselStructure.Spec(
            "purex_plant", 3, 9, 3, 6, false,
            state -> state.is(ModBlocks.HOT_CELL_CASING.get()),
            state -> state.is(ModBlocks.HOT_CELL_WINDOW.get()),
            state -> state.isAir(),
            (level, box) -> true));

    /** Blocks allowed inside the reactor. */
    private static boolean reactorFill(BlockState state) {
        // Any mix of these blocks and air passes here. The reactor also needs a fuel channel or
        // moderator, so control rods and reflectors alone are not enough.
        return state.isAir()
                || state.is(ModBlocks.FUEL_CHANNEL.get()) || state.is(ModBlocks.CONTROL_ROD_CHANNEL.get())
                || state.is(ModBlocks.GRAPHITE_MODERATOR.get()) || state.is(ModBlocks.STEEL_REFLECTOR.get());
    }

    /**
     * This matches by block only, so the default state passed in just names the block and any
     * state of it counts. It stops at the first hit; an empty interior gives false.
     */
    private static boolean any(Level level, VesselStructure.Box box, BlockState state) {
        for (BlockPos cell : box.interior())
            if (level.getBlockState(cell).is(state.getBlock())) return true;
        return false;
    }

    /** Counts the blocks of a kind inside the vessel. */
    public static int count(BlockGetter level, VesselStructure.Box box, Block block) {
        // Every interior cell is visited with no early exit; an empty interior gives 0. Unlike
        // any, this takes any BlockGetter.
        int n = 0;
        for (BlockPos cell : box.interior())
            if (level.getBlockState(cell).is(block)) ++n;
        return n;
    }
}
