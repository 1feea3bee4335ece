/*
 * Shows whether the block behind the open menu is public, the local player's or someone else's,
 * and adds a row that toggles ownership. The owner is looked up again on each render from the
 * client player's current menu, only when that menu's id matches the supplied one. A right click
 * on the row sends the ownership button id through the supplied consumer and plays the click
 * sound.
 */
package net.torrorel.arcforge.client.gui.tab;

import java.util.List;
import java.util.UUID;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.menu.common.MachineMenuButtons;
import net.torrorel.arcforge.security.Owned;
import net.torrorel.arcforge.security.SecuredMenu;
import net.torrorel.arcforge.security.SecurityRules;

import org.jspecify.annotations.Nullable;

/** Side tab showing who owns the block, with a row that claims it or gives it up (right click). */
public class SecurityTab extends SideTab {
    /**
     * The row is 36 px below the tab's top inside the 54 px open tab: 36 + 12 = 48, which leaves 6
     * px under it. It spans x from 6 to 94 of the 100 px width.
     */
    private static final int ROW_Y = 36;
    private static final int ROW_W = 88;
    private static final int ROW_H = 12;

    private final IntSupplier containerId;
    private final IntConsumer sendButton;

    public SecurityTab(IntSupplier containerId, IntConsumer sendButton) {
        super(ArcforgeGui.widget("icon_security"), Component.translatable("gui.arcforge.tab.security"), 100, 54);
        this.containerId = containerId;
        this.sendButton = sendButton;
    }

    /** The owned block behind the open menu, read on the client. */
    private @Nullable Owned owned() {
        Minecraft minecraft = Minecraft.getInstance();
        // Gives null, and so the public line, when there is no player or level, when the player's
        // open menu is not the one this tab was made for, or when that menu is not a SecuredMenu.
        if (minecraft.player == null || minecraft.level == null
                || minecraft.player.containerMenu.containerId != containerId.getAsInt()
                || !(minecraft.player.containerMenu instanceof SecuredMenu menu)) {
            return null;
        }
        // The result of evaluate wraps the Optional that SecurityRules.of gives. The flatMap
        // unwraps it so that either one being empty yields null.
        return menu.securityAccess().evaluate(SecurityRules::of).flatMap(owned -> owned).orElse(null);
    }

    private Component ownerLine() {
        Owned owned = owned();
        UUID owner = owned != null ? owned.owner() : null;
        if (owner == null) {
            return Component.translatable("gui.arcforge.security.public");
        }
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && owner.equals(minecraft.player.getUUID())
                ? Component.translatable("gui.arcforge.security.yours")
                : Component.translatable("gui.arcforge.security.private");
    }

    private static boolean onRow(int localX, int localY) {
        return ArcforgeGui.isInside(localX, localY, 6, ROW_Y, ROW_W, ROW_H);
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, Font font, int x, int y, int mouseX, int mouseY) {
        graphics.text(font, ownerLine(), x + 6, y + HEADER, 0xFFA0A0A0, false);
        // The mouse is made local to the tab, so the same onRow test serves drawing, clicks and
        // tooltips.
        boolean hovered = onRow(mouseX - x, mouseY - y);
        graphics.outline(x + 6, y + ROW_Y, ROW_W, ROW_H, hovered ? 0xFF5FD4C4 : 0xFFA0A0A0);
        graphics.text(font, Component.translatable("gui.arcforge.security.toggle"), x + 9, y + ROW_Y + 2,
                hovered ? 0xFF5FD4C4 : 0xFFE0E0E0, false);
    }

    @Override
    protected boolean contentClicked(MouseButtonEvent click, int localX, int localY) {
        // Only a right click on the row acts. Any other click reports unused, so the panel returns
        // false for it.
        if (click.button() != InputConstants.MOUSE_BUTTON_RIGHT || !onRow(localX, localY)) {
            return false;
        }
        sendButton.accept(MachineMenuButtons.OWNERSHIP);
        ArcforgeGui.playClickSound();
        return true;
    }

    @Override
    protected void addTooltip(List<Component> lines, int localX, int localY) {
        if (onRow(localX, localY)) {
            lines.add(Component.translatable("gui.arcforge.security.toggle"));
            lines.add(Component.translatable("gui.arcforge.security.toggle.hint").withStyle(ChatFormatting.GRAY));
        }
    }
}
