/*
 * Places two spent fuel racks two blocks apart, one dry and one waterlogged under a water column
 * POOL_DEPTH blocks tall. The test then checks that the second Jade row rates each pool by key and
 * colour.
 */
package net.torrorel.arcforge.compat;

import static net.torrorel.arcforge.compat.JadeRows.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModBlocks;
import org.junit.jupiter.api.Test;

/** The nuclear safety row on spent fuel racks, dry and in a deep pool. */
class NuclearSafetyRowTest {
    @Test
    void spentFuelRackRatesItsPool() {
        BlockPos dry = origin(3);
        BlockPos deep = dry.east(2);
        set(dry, ModBlocks.SPENT_FUEL_RACK.get().defaultBlockState());
        set(deep, ModBlocks.SPENT_FUEL_RACK.get().defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true));
        // Water fills from one block above the rack up to the configured depth; for example, a
        // depth of 3 puts water at y+1, y+2 and y+3.
        for (int y = 1; y <= ArcforgeConfig.POOL_DEPTH.getAsInt(); y++) set(deep.above(y), Blocks.WATER.defaultBlockState());
        List<Component> lines = rows(dry);
        // The dry rack shows the rod row first, then the dry rating in gold.
        assertEquals(List.of("jade.arcforge.spent_fuel_rack.rods", "jade.arcforge.spent_fuel_rack.dry"), keys(lines));
        assertColor(ChatFormatting.GOLD, lines.get(1));
        lines = rows(deep);
        // Only the second row is checked on the deep rack, where the rating is aqua.
        assertEquals("jade.arcforge.spent_fuel_rack.deep", keys(lines).get(1));
        assertColor(ChatFormatting.AQUA, lines.get(1));
    }
}
