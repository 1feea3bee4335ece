/*
 * Builds a steam generator shell with tubes inside, runs the controller's check, and confirms that
 * a casing and a tube both show the same vessel row followed by a status.
 */
package net.torrorel.arcforge.compat;

import static net.torrorel.arcforge.compat.JadeRows.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.torrorel.arcforge.block.multiblock.VesselControllerBlock;
import net.torrorel.arcforge.blockentity.multiblock.VesselControllerBlockEntity;
import net.torrorel.arcforge.registry.ModBlocks;
import org.junit.jupiter.api.Test;

/** The vessel row on a steam generator, looked at on its shell and on a tube inside. */
class VesselRowTest {
    @Test
    void vesselRowsResolveCasingsAndInteriors() {
        BlockPos min = origin(7);
        // The controller sits at x+1, y+1 on the min-z face, in the middle of the north wall and
        // outside the interior column.
        BlockPos controller = min.offset(1, 1, 0);
        // A 3×4×3 shell, the controller in its north face, two tubes inside.
        for (BlockPos pos : BlockPos.betweenClosed(min, min.offset(2, 3, 2))) {
            // betweenClosed hands out one reused mutable position, so each one is copied before it
            // is compared or placed.
            BlockPos at = pos.immutable();
            // The interior is the centre column at x+1, z+1 for heights y+1 and y+2, which gives
            // two tubes; y+3 is the roof.
            boolean inside = at.getX() == min.getX() + 1 && at.getZ() == min.getZ() + 1 && at.getY() > min.getY() && at.getY() < min.getY() + 3;
            set(at, at.equals(controller)
                    ? ModBlocks.STEAM_GENERATOR_CONTROLLER.get().defaultBlockState().setValue(VesselControllerBlock.FACING, Direction.NORTH)
                    : (inside ? ModBlocks.STEAM_GENERATOR_TUBES : ModBlocks.STEAM_GENERATOR_CASING).get().defaultBlockState());
        }
        tick(3);
        ((VesselControllerBlockEntity) LEVEL.getBlockEntity(controller)).checkNow();
        // min is a bottom corner casing and min offset by (1, 1, 1) is the lower tube; both report
        // 2 tubes and no steam yet.
        for (BlockPos pos : List.of(min, min.offset(1, 1, 1))) {
            List<Component> lines = rows(pos);
            assertEquals("2 tubes, 0 mB steam", lines.get(0).getString());
            assertTrue(keys(lines).get(1).startsWith("status.arcforge."), "No status: " + keys(lines));
        }
    }
}
