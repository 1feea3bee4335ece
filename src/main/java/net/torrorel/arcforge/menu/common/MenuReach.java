package net.torrorel.arcforge.menu.common;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The reach check of block menus. */
public final class MenuReach {
    private static final double REACH = 4.0;

    private MenuReach() {
    }

    /** Whether the menu's block is still {@code block} (never air) and the player can reach it; true without a level. */
    public static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> {
            BlockState state = level.getBlockState(pos);
            return !state.isAir() && state.is(block) && player.isWithinBlockInteractionRange(pos, REACH);
        }, true);
    }
}
