/*
 * Builds a 3×3×3 block of water intake casings with only air around them, ticks three times, then
 * checks the single Jade row: zero water out of the configured minimum, drawn in gold.
 */
package net.torrorel.arcforge.compat;

import static net.torrorel.arcforge.compat.JadeRows.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModBlocks;
import org.junit.jupiter.api.Test;

/** The water intake row on a casing of an intake standing in air. */
class WaterIntakeRowTest {
    @Test
    void waterIntakeCountsItsWater() {
        BlockPos min = origin(8);
        // betweenClosed includes both corners, so offset 2 gives 27 positions; it reuses one
        // mutable position, hence immutable() before each placement.
        for (BlockPos pos : BlockPos.betweenClosed(min, min.offset(2, 2, 2))) {
            set(pos.immutable(), ModBlocks.WATER_INTAKE_CASING.get().defaultBlockState());
        }
        tick(3);
        List<Component> lines = rows(min);
        assertEquals(1, lines.size(), "Rows: " + keys(lines));
        assertEquals("Water: 0 of " + ArcforgeGui.grouped(ArcforgeConfig.WATER_INTAKE_MIN_WATER.getAsInt()) + " blocks",
                lines.get(0).getString());
        assertColor(ChatFormatting.GOLD, lines.get(0));
    }
}
