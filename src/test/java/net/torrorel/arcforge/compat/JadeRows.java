package net.torrorel.arcforge.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.StandInHost;
import snownee.jade.api.BlockAccessor;
import snownee.jade.impl.WailaRegistration;

/** The Jade tooltip a player sees looking at a block of the booted client's level, and the level edits the row tests make. */
final class JadeRows {
    static final MinecraftServer SERVER = StandInHost.boot(true);
    static final ServerLevel LEVEL = SERVER.overworld();

    private JadeRows() {
    }

    /** A corner of its own for each test, away from the game tests' stripes. */
    static BlockPos origin(int test) {
        return new BlockPos(-4096 - 64 * test, 64, -4096);
    }

    static void set(BlockPos pos, BlockState state) {
        LEVEL.setBlock(pos, state, Block.UPDATE_ALL);
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) SERVER.tickServer(() -> true);
    }

    /** Server data through its codec, then each client component, as Jade builds the tooltip. */
    static List<Component> rows(BlockPos pos) {
        return WailaRegistration.tooltip(BlockAccessor.create(LEVEL, pos, null)).getLines();
    }

    static List<String> keys(List<Component> lines) {
        return lines.stream().map(line -> line.getContents() instanceof TranslatableContents t ? t.getKey() : line.getString()).toList();
    }

    static void assertColor(ChatFormatting expected, Component line) {
        assertEquals(TextColor.fromLegacyFormat(expected), line.getStyle().getColor(), line.getString());
    }
}
