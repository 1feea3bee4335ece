/*
 * Builds a 3×3×3 hot cell around a PUREX controller, then walks the controller through each status
 * that blocks a job before one spent rod runs to completion. Each step changes one input and ticks
 * once, so the expected status names the single condition still missing. After the job it checks
 * the fluids used, the waste made and the recovered oxide and plutonium in output slots 4 to 9.
 * Last, it checks that a hot rod in the first slot does not hold back a cool one behind it.
 */
package net.torrorel.arcforge.oil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.block.multiblock.VesselControllerBlock;
import net.torrorel.arcforge.blockentity.multiblock.PurexBlockEntity;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.recipe.ReprocessingRecipe;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;
import org.junit.jupiter.api.Test;

/** A formed PUREX hot cell reprocessing a spent rod, and what stops it. */
class PurexPlantTest {
    /**
     * One server is booted when the class loads, and every tick and block change goes through its
     * overworld.
     */
    private static final MinecraftServer SERVER = StandInHost.boot(false);
    private static final ServerLevel level = SERVER.overworld();

    /**
     * The supplier always returns true, which tells each server tick it has time left, so every
     * call runs one whole tick.
     */
    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) SERVER.tickServer(() -> true);
    }

    /**
     * Every rod is the same fresh, fully burnt rod and only its heat, stamped with the current
     * game time, differs, so the status checks below turn on heat alone.
     */
    private static ItemStack rod(double heat) {
        ItemStack stack = new ItemStack(ModItems.FUEL_ROD.get());
        stack.set(ModDataComponents.FUEL_ROD.get(), FuelRod.fresh(3000).burnt(1.0f).withHeat(heat, level.getGameTime()));
        return stack;
    }

    @Test
    void purexReprocessesASpentRodOnlyWhenItMay() {
        BlockPos min = new BlockPos(13000, 70, 13300);
        BlockPos controller = min.offset(1, 1, 0);
        // The cube spans min to min+2 on each axis. The controller sits in the middle of the north
        // face at (1,1,0) and the centre (1,1,1) is air. The three blocks of the west face's
        // middle row (x = 0, y = 1) are windows and every other block is casing.
        for (BlockPos pos : BlockPos.betweenClosed(min, min.offset(2, 2, 2))) {
            BlockPos at = pos.immutable();
            level.setBlock(at, at.equals(controller)
                    ? ModBlocks.PUREX_CONTROLLER.get().defaultBlockState().setValue(VesselControllerBlock.FACING, Direction.NORTH)
                    : at.equals(min.offset(1, 1, 1)) ? Blocks.AIR.defaultBlockState()
                    : (at.getY() == min.getY() + 1 && at.getX() == min.getX() ? ModBlocks.HOT_CELL_WINDOW : ModBlocks.HOT_CELL_CASING).get().defaultBlockState(),
                    Block.UPDATE_ALL);
        }
        // Two ticks pass before the block entity is read so that forming has been checked, and the
        // energy is then filled so power is never the blocking condition.
        tick(2);
        PurexBlockEntity plant = (PurexBlockEntity) level.getBlockEntity(controller);
        assertTrue(plant.isFormed(), "The hot cell didn't form");
        plant.getEnergy().set(plant.getEnergy().getCapacityAsInt());

        // Acid, solvent and mode are all still unset here, so expecting ROD_TOO_HOT means the heat
        // check is reported ahead of NO_ACID.
        plant.getItems().setStack(0, rod(1.0e9));
        tick(1);
        assertEquals(MachineStatus.ROD_TOO_HOT, plant.getStatus());
        ItemStack rod = rod(0.0);
        plant.getItems().setStack(0, rod);
        tick(1);
        assertEquals(MachineStatus.NO_ACID, plant.getStatus());
        plant.getAcid().set(0, FluidResource.of(ModFluids.NITRIC_ACID.get()), 1000);
        tick(1);
        assertEquals(MachineStatus.NO_SOLVENT, plant.getStatus());
        plant.getSolvent().set(0, FluidResource.of(ModFluids.KEROSENE.get()), 1000);
        // Kerosene fills the solvent, but THOREX is set first so the mode check is the only one
        // left failing.
        plant.setMode(ReprocessingRecipe.Mode.THOREX);
        tick(1);
        assertEquals(MachineStatus.WRONG_MODE, plant.getStatus());
        plant.setMode(ReprocessingRecipe.Mode.PUREX);
        tick(1);
        assertEquals(MachineStatus.REPROCESSING, plant.getStatus());

        // Runs for the recipe's full length; the asserted amounts mean one job takes 250 of the
        // 1000 acid and 100 of the 1000 solvent.
        tick(plant.getTotal());
        FuelRod spent = FuelRod.of(rod);
        assertTrue(plant.getItems().getStack(0).isEmpty(), "The rod is still in");
        assertEquals(750, plant.getAcid().getAmount());
        assertEquals(900, plant.getSolvent().getAmount());
        // Waste ranges from 20% to 100% of 250 as the rod's fission products rise, with the
        // products capped at 1; for example, a value of 0.5 gives round(250 × 0.6) = 150.
        assertEquals(Math.round(250 * (0.2 + 0.8 * Math.min(1.0, spent.fissionProducts()))), plant.getWaste().getAmount());
        ItemStack metal = ItemStack.EMPTY;
        int plutonium = 0;
        // Outputs may land in any of slots 4 to 9, so the loop keeps the last uranium dioxide
        // stack found and adds up every plutonium dioxide count.
        for (int slot = 4; slot < 10; slot++) {
            if (plant.getItems().getStack(slot).is(ModItems.URANIUM_DIOXIDE.get())) metal = plant.getItems().getStack(slot);
            if (plant.getItems().getStack(slot).is(ModItems.PLUTONIUM_DIOXIDE.get())) plutonium += plant.getItems().getStack(slot).getCount();
        }
        assertEquals(Math.max(1, spent.remainingUranium()), metal.get(ModDataComponents.U235_ASSAY.get()), "Recovered metal: " + metal);
        assertEquals(1, plutonium, "A spent uranium rod's plutonium");

        // A rod still too hot waits while a cool one behind it runs.
        plant.getItems().setStack(0, rod(1.0e9));
        // The 750 acid and 900 solvent left from the first job still meet the fluid checks, so
        // only the two rods differ.
        plant.getItems().setStack(1, rod(0.0));
        tick(1);
        assertEquals(MachineStatus.REPROCESSING, plant.getStatus());
    }
}
