/*
 * Places blocks in the shared test level through JadeRows and checks which Jade rows appear, by
 * translation key and, for one row, by rendered text. Each test takes its own origin index, so the
 * two setups never overlap.
 */
package net.torrorel.arcforge.compat;

import static net.torrorel.arcforge.compat.JadeRows.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.blockentity.storage.PressurizedCylinderBlockEntity;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModFluids;
import org.junit.jupiter.api.Test;

/** The enrichment rows on a pressurized cylinder and on the centrifuge cascade. */
class EnrichmentRowTest {
    @Test
    void cylinderShowsAssayAndLining() {
        BlockPos pos = origin(2);
        set(pos, ModBlocks.pressurizedCylinder(ConduitTier.WROUGHT).get().defaultBlockState());
        // An empty, unlined cylinder shows no rows at all.
        assertEquals(List.of(), rows(pos));
        PressurizedCylinderBlockEntity cylinder = (PressurizedCylinderBlockEntity) LEVEL.getBlockEntity(pos);
        cylinder.line();
        try (Transaction tx = Transaction.openRoot()) {
            // Inserts 1000 of uranium hexafluoride tagged with assay 3000, which the first row
            // must render as U-235: 3%.
            cylinder.getTank().insert(Enrichment.withAssay(ModFluids.URANIUM_HEXAFLUORIDE.get(), 3000), 1000, tx);
            // Without the commit, closing the root transaction rolls the insert back and the tank
            // stays empty.
            tx.commit();
        }
        List<Component> lines = rows(pos);
        // The assay row comes before the lining row.
        assertEquals(List.of("jade.arcforge.u235_assay", "tooltip.arcforge.pressurized_cylinder.lined"), keys(lines));
        assertEquals("U-235: 3%", lines.get(0).getString());
    }

    @Test
    void unformedCascadeRowOnlyOnItsOwnBlocks() {
        BlockPos controller = origin(9);
        set(controller, ModBlocks.CENTRIFUGE_CASCADE_CONTROLLER.get().defaultBlockState());
        set(controller.east(), ModBlocks.CENTRIFUGE_CASCADE_CASING.get().defaultBlockState());
        set(controller.east(3), Blocks.STONE.defaultBlockState());
        // The server is ticked twice before any row is read.
        tick(2);
        assertEquals(List.of("status.arcforge.not_formed"), keys(rows(controller)));
        // The casing one block east shows the controller's not_formed status too, while stone
        // three blocks east shows nothing.
        assertEquals(List.of("status.arcforge.not_formed"), keys(rows(controller.east())));
        assertEquals(List.of(), rows(controller.east(3)), "Stone near the controller shows the cascade");
    }
}
