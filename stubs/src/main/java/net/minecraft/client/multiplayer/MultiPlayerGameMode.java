// Stand-in for Minecraft's MultiPlayerGameMode: sends the client's menu button clicks to the server-side menu.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jspecify.annotations.Nullable;

/** Records menu button clicks and hands them, as the network would, to the server player's open menu. */
public class MultiPlayerGameMode {
    private final @Nullable Player serverPlayer;
    private final List<ButtonClick> buttonClicks = new ArrayList<>();

    /** A game mode whose clicks reach {@code serverPlayer}'s open menu (none when null). */
    public MultiPlayerGameMode(@Nullable Player serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        buttonClicks.add(new ButtonClick(containerId, buttonId));
        if (serverPlayer == null) {
            return;
        }
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.clickMenuButton(serverPlayer, buttonId)) {
            menu.broadcastChanges();
        }
    }

    /** The server player this client plays as, or null. */
    public @Nullable Player serverPlayer() {
        return serverPlayer;
    }

    /** Every button click sent so far. */
    public List<ButtonClick> buttonClicks() {
        return buttonClicks;
    }

    /** One sent click. */
    public record ButtonClick(int containerId, int buttonId) {}
}
