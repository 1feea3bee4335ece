/*
 * Forms a pumpjack on a booted server and checks the faces that MultiblockPorts lists for it. The
 * output port gives crude from the pumpjack's tank but refuses input, and the energy port fills
 * the pumpjack's buffer, while the crude port offers no energy at all. Fluid and energy move
 * through the block capabilities at each port's position and face, inside root transactions that
 * are committed so the amounts stay. Removing the well head then unforms the structure, after
 * which the output face offers no fluid and no ports are listed.
 */
package net.torrorel.arcforge.oil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock;
import net.torrorel.arcforge.blockentity.multiblock.PumpjackBlockEntity;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModFluids;
import org.junit.jupiter.api.Test;

/** Pipes and cables on a formed pumpjack's faces reach its tank and buffer through the default ports. */
class OilfieldPortsTest {
    private static final MinecraftServer SERVER = StandInHost.boot(false);
    private static final ServerLevel level = SERVER.overworld();

    private static void tick(int ticks) {
        // Each call runs full server ticks, one after another, with the same callback as the other
        // oil tests.
        for (int i = 0; i < ticks; i++) SERVER.tickServer(() -> true);
    }

    private static MultiblockPorts.Port port(List<MultiblockPorts.Port> ports, SideMode mode) {
        // Returns the first port in the list with the given mode. If there is none, the test fails
        // with the whole list in the message.
        return ports.stream().filter(p -> p.mode() == mode).findFirst().orElseThrow(() -> new AssertionError("No " + mode + " port in " + ports));
    }

    @Test
    void pumpjackPortsRouteCrudeOutAndEnergyIn() {
        // Coordinates far from the other oil tests keep this structure apart from theirs.
        OilfieldStructures.Unit unit = new OilfieldStructures.Unit(new BlockPos(16000, 70, 16000), Direction.SOUTH);
        level.setBlock(unit.well(), ModBlocks.WELL_HEAD.get().defaultBlockState(), Block.UPDATE_ALL);
        for (BlockPos part : unit.parts()) {
            level.setBlock(part, part.equals(unit.controller())
                    ? ModBlocks.PUMPJACK_CONTROLLER.get().defaultBlockState().setValue(OilfieldControllerBlock.FACING, Direction.SOUTH)
                    : ModBlocks.PUMPJACK_CASING.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        // Four ticks leave room for the structure check to run before isFormed is read.
        tick(4);
        PumpjackBlockEntity pumpjack = (PumpjackBlockEntity) level.getBlockEntity(unit.controller());
        assertTrue(pumpjack.isFormed(), "The pumpjack didn't form");
        List<MultiblockPorts.Port> ports = MultiblockPorts.list(level, pumpjack);
        MultiblockPorts.Port output = port(ports, SideMode.OUTPUT);
        MultiblockPorts.Port power = port(ports, SideMode.ENERGY);

        FluidResource crude = FluidResource.of(ModFluids.CRUDE_OIL.get());
        // Slot 0 of the tank is filled with 500 crude directly, so the flow below starts from a
        // known amount.
        pumpjack.getCrude().set(0, crude, 500);
        ResourceHandler<FluidResource> pipe = level.getCapability(Capabilities.Fluid.BLOCK, output.pos(), output.face());
        assertNotNull(pipe, "The output port offers no fluid");
        // Both moves share one root transaction, and without commit they would be rolled back when
        // it closes.
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(0, pipe.insert(crude, 100, tx), "Crude went back in through the output");
            assertEquals(200, pipe.extract(crude, 200, tx));
            tx.commit();
        }
        // 500 less the 200 drawn out leaves 300, and the refused insert added nothing.
        assertEquals(300, pumpjack.getCrude().getAmount());

        EnergyHandler cable = level.getCapability(Capabilities.Energy.BLOCK, power.pos(), power.face());
        assertNotNull(cable, "The energy port takes no FE");
        // Only a rise is checked, so the test doesn't depend on the buffer's size or on how much
        // one insert accepts.
        int before = pumpjack.getEnergy().getAmountAsInt();
        try (Transaction tx = Transaction.openRoot()) {
            assertTrue(cable.insert(1000, tx) > 0, "The energy port took nothing");
            tx.commit();
        }
        assertTrue(pumpjack.getEnergy().getAmountAsInt() > before);
        // Capabilities are split by port mode, so the output face answers for fluid only.
        assertNull(level.getCapability(Capabilities.Energy.BLOCK, output.pos(), output.face()), "The crude port takes FE");

        // Taken apart, the faces offer nothing.
        level.setBlock(unit.well(), Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Three ticks after the well head is removed, the structure is seen as unformed.
        tick(3);
        assertNull(level.getCapability(Capabilities.Fluid.BLOCK, output.pos(), output.face()), "An unformed part still pipes crude");
        // The list is asked again of the same block entity, which stays in place after its
        // structure is gone.
        assertTrue(MultiblockPorts.list(level, pumpjack).isEmpty());
    }
}
