package net.torrorel.arcforge.compat;

import static net.torrorel.arcforge.compat.JadeRows.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.blockentity.storage.PressurizedCylinderBlockEntity;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModFluids;
import org.junit.jupiter.api.Test;

/** The enrichment row on a pressurized cylinder. */
class EnrichmentRowTest {
    @Test
    void cylinderShowsAssayAndLining() {
        BlockPos pos = origin(2);
        set(pos, ModBlocks.pressurizedCylinder(ConduitTier.WROUGHT).get().defaultBlockState());
        assertEquals(List.of(), rows(pos));
        PressurizedCylinderBlockEntity cylinder = (PressurizedCylinderBlockEntity) LEVEL.getBlockEntity(pos);
        cylinder.line();
        try (Transaction tx = Transaction.openRoot()) {
            cylinder.getTank().insert(Enrichment.withAssay(ModFluids.URANIUM_HEXAFLUORIDE.get(), 3000), 1000, tx);
            tx.commit();
        }
        List<Component> lines = rows(pos);
        assertEquals(List.of("jade.arcforge.u235_assay", "tooltip.arcforge.pressurized_cylinder.lined"), keys(lines));
        assertEquals("U-235: 3%", lines.get(0).getString());
    }
}
