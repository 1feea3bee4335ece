/*
 * Checks that the wrench defers to the block it is used on. A lone derrick casing takes the use
 * and replies with an incomplete-oilfield overlay message, while plain stone lets the use pass.
 * The server is booted once for the class, and the player is never added to the level.
 */
package net.torrorel.arcforge.oil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModItems;
import org.junit.jupiter.api.Test;

/** The wrench hands its use to the machine shell it is used on. */
class WrenchTest {
    private static final MinecraftServer SERVER = StandInHost.boot(false);
    private static final ServerLevel level = SERVER.overworld();

    /**
     * Each call uses a fresh wrench stack and hits the block's top face at its centre.
     */
    private static InteractionResult wrench(ServerPlayer player, BlockPos pos) {
        ItemStack wrench = new ItemStack(ModItems.WRENCH.get());
        return wrench.getItem().useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, wrench,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    @Test
    void wrenchChecksAShellPartAndPassesOnOtherBlocks() {
        ServerPlayer player = new ServerPlayer(SERVER, level, "wrench-tester");
        BlockPos casing = new BlockPos(-9000, 64, 9000);
        // Flag 3 notifies neighbours and clients; the casing stands alone, so there is no
        // structure around it that could be complete.
        level.setBlock(casing, ModBlocks.DERRICK_CASING.get().defaultBlockState(), 3);
        assertEquals(InteractionResult.SUCCESS, wrench(player, casing));
        assertEquals("message.arcforge.oilfield.incomplete",
                ((TranslatableContents) player.getOverlayMessages().getLast().getContents()).getKey());

        BlockPos stone = casing.above();
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        // PASS on stone means the wrench claims the use only for blocks of a machine shell.
        assertEquals(InteractionResult.PASS, wrench(player, stone));
    }
}
