/*
 * Builds oilfield plants from OilfieldStructures' part list and reads Jade rows off the controller
 * and off a casing. plant places the controller at front and a casing on every other part, ticks
 * three times, then returns the first casing. This lets tests look at a block other than the
 * controller. The output-limit test calls the generator's OutputLimit tick directly, without
 * running fuel through the plant.
 */
package net.torrorel.arcforge.compat;

import static net.torrorel.arcforge.compat.JadeRows.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.torrorel.arcforge.block.multiblock.OilfieldControllerBlock;
import net.torrorel.arcforge.blockentity.multiblock.DieselGeneratorBlockEntity;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.PlantKind;
import org.junit.jupiter.api.Test;

/** The output limit and refinery rows on oilfield plants, looked at on the controller or a casing. */
class PlantRowsTest {
    /** Places a plant running north from {@code front}, its controller facing south; returns a casing. */
    private static BlockPos plant(PlantKind kind, BlockPos front) {
        // The box runs north from front, so a controller at front facing south faces out of the
        // plant.
        OilfieldStructures.PlantBox box = OilfieldStructures.PlantBox.of(kind, front, Direction.NORTH);
        for (BlockPos pos : box.parts()) {
            set(pos, pos.equals(front) ? OilfieldStructures.controller(kind).defaultBlockState()
                    .setValue(OilfieldControllerBlock.FACING, Direction.SOUTH) : OilfieldStructures.casing(kind).defaultBlockState());
        }
        tick(3);
        // orElseThrow fails the test if the box has no part other than front.
        return box.parts().stream().filter(pos -> !pos.equals(front)).findFirst().orElseThrow();
    }

    private static boolean limited(Component line) {
        // Reuses keys on a one-line list, which falls back to the plain text when a line is not a
        // translation.
        return keys(List.of(line)).contains("gui.arcforge.output_limited");
    }

    @Test
    void outputLimitShowsOnTheControllerAndItsCasings() {
        BlockPos front = origin(5);
        BlockPos casing = plant(PlantKind.DIESEL_GENERATOR, front);
        DieselGeneratorBlockEntity generator = (DieselGeneratorBlockEntity) LEVEL.getBlockEntity(front);
        assertTrue(generator.isFormed(), "The generator didn't form");
        // Before any output-limit ticks, no row on the casing is flagged.
        assertTrue(rows(casing).stream().noneMatch(PlantRowsTest::limited), "Shown while not limited");
        // Full buffer, nothing taken, something that could take it: limited after the configured delay.
        for (int i = 0; i <= ArcforgeConfig.OUTPUT_LIMIT_DELAY.getAsInt(); i++) {
            // The loop runs OUTPUT_LIMIT_DELAY + 1 times, since i goes from 0 to the delay
            // inclusive; a delay of 20 gives 21 calls.
            generator.getOutputLimit().tick(LEVEL, true, () -> true, 100, 100, 0, 100);
        }
        // The casing must show the limit row too, in the same colour as on the controller.
        for (BlockPos pos : List.of(front, casing)) {
            Component line = rows(pos).stream().filter(PlantRowsTest::limited).findFirst().orElseThrow();
            assertEquals(TextColor.fromRgb(0xFFFFD24A), line.getStyle().getColor());
        }
    }

    @Test
    void crackingUnitShowsItsModeAndStatus() {
        // Only the ends of the list are pinned: the mode row comes first in aqua and a status key
        // comes last, with anything allowed between.
        List<Component> lines = rows(plant(PlantKind.CRACKING_UNIT, origin(6)));
        assertEquals("jade.arcforge.cracking_unit.mode", keys(lines).get(0));
        assertColor(ChatFormatting.AQUA, lines.get(0));
        assertTrue(keys(lines).get(lines.size() - 1).startsWith("status.arcforge."), "No status last: " + keys(lines));
    }
}
