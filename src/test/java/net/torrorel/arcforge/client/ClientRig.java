package net.torrorel.arcforge.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInHost;

/** The booted client, a server player whose menus it shows, and the clicks and frames a person would make. */
final class ClientRig {
    static final MinecraftServer SERVER = StandInHost.boot(true);
    static final ServerLevel LEVEL = SERVER.overworld();
    static final ServerPlayer PLAYER = new ServerPlayer(SERVER, LEVEL, "client-tester");
    static final Minecraft MC = Minecraft.getInstance();

    static {
        LEVEL.addFreshEntity(PLAYER);
    }

    private ClientRig() {
    }

    /** A corner of its own for each use, far from the game tests and the other JUnit tests. */
    static BlockPos origin(int n) {
        return new BlockPos(-7000 - 64 * n, 64, 7000);
    }

    static void set(BlockPos pos, BlockState state) {
        LEVEL.setBlock(pos, state, Block.UPDATE_ALL);
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) SERVER.tickServer(() -> true);
    }

    /** Uses the block as the player does, then opens the registered screen on the client's copy of the menu. */
    static AbstractContainerScreen<?> open(BlockPos pos) {
        PLAYER.snapTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() - 1.5);
        LEVEL.getBlockState(pos).useWithoutItem(LEVEL, PLAYER, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        AbstractContainerMenu menu = PLAYER.getClientMenu();
        assertNotNull(menu, "No menu opened at " + pos);
        MC.gameMode = new MultiPlayerGameMode(PLAYER);
        MC.setModifierKeys(false, false);
        AbstractContainerScreen<?> screen = MenuScreens.create(menu.getType(), menu, PLAYER.getInventory(), Component.literal("Test"));
        assertNotNull(screen, "No screen for " + menu.getType());
        MC.setScreen(screen);
        return screen;
    }

    /** Runs {@code use} with the client's level a copy of the box, block entities loaded from their update tags, and a local player. */
    static void withClientCopy(BlockPos min, BlockPos max, Consumer<ClientLevel> use) {
        ClientLevel client = new ClientLevel(LEVEL.registryAccess());
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            client.setBlock(pos, LEVEL.getBlockState(pos), Block.UPDATE_CLIENTS);
            if (LEVEL.getBlockEntity(pos) instanceof BlockEntity entity) {
                client.getBlockEntity(pos).loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING,
                        client.registryAccess(), entity.getUpdateTag(client.registryAccess())));
            }
        }
        MC.level = client;
        MC.player = new LocalPlayer(client);
        try {
            use.accept(client);
        } finally {
            MC.level = null;
            MC.player = null;
        }
    }

    static GuiGraphicsExtractor frame(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        MC.screen.extractRenderState(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    /** The screen position of the panel: where its background texture was drawn. */
    static int[] panel(GuiGraphicsExtractor graphics) {
        GuiGraphicsExtractor.Drawn background = graphics.drawn().stream()
                .filter(d -> d.kind() == GuiGraphicsExtractor.Kind.BLIT).findFirst().orElseThrow();
        return new int[] {background.x(), background.y()};
    }

    /** Where a sprite was drawn, or null. */
    static GuiGraphicsExtractor.Drawn sprite(GuiGraphicsExtractor graphics, String id) {
        return graphics.drawn().stream().filter(d -> Identifier.parse(id).equals(d.sprite())).findFirst().orElse(null);
    }

    /** Presses a mouse button at a screen point; returns the menu button ids sent by it. */
    static List<Integer> click(double x, double y, int button) {
        return click(x, y, button, 0);
    }

    static List<Integer> click(double x, double y, int button, int modifiers) {
        int before = MC.gameMode.buttonClicks().size();
        MC.clickScreen(new MouseButtonEvent(x, y, button, modifiers));
        List<MultiPlayerGameMode.ButtonClick> clicks = MC.gameMode.buttonClicks();
        return clicks.subList(before, clicks.size()).stream().map(MultiPlayerGameMode.ButtonClick::buttonId).toList();
    }
}
