/*
 * Places a well head and checks that its one Jade row agrees with the deposit lookup at that spot.
 */
package net.torrorel.arcforge.compat;

import static net.torrorel.arcforge.compat.JadeRows.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.torrorel.arcforge.oil.OilDeposits;
import net.torrorel.arcforge.registry.ModBlocks;
import org.junit.jupiter.api.Test;

/** The oilfield row on a well head, which has no block entity. */
class OilfieldRowTest {
    @Test
    void wellHeadShowsTheDepositBelow() {
        BlockPos pos = origin(4);
        set(pos, ModBlocks.WELL_HEAD.get().defaultBlockState());
        // The expected key comes from the same OilDeposits lookup, not a fixed answer: none when
        // it returns null, deposit otherwise.
        String expected = OilDeposits.at(LEVEL, pos) == null ? "jade.arcforge.oil.none" : "jade.arcforge.oil.deposit";
        assertEquals(List.of(expected), keys(rows(pos)));
    }
}
