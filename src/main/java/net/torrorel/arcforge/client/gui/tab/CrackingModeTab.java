/*
 * Draws one square button per CrackingMode in a single row, laid out left to right by enum
 * ordinal. A right-click on a button turns into a mode change. The tab holds no mode of its own:
 * it reads the selected mode through the supplier on every render, click and tooltip, and reports
 * changes through the consumer. Drawing, clicks and tooltips all find the button under the pointer
 * with one tab-local hit-test.
 */
package net.torrorel.arcforge.client.gui.tab;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.recipe.CrackingMode;

/** Side tab for choosing the cracking mode: one row of mode buttons, right-click selects a mode. */
public class CrackingModeTab extends SideTab {
    private static final Identifier BUTTON = ArcforgeGui.widget("button");
    private static final Identifier BUTTON_HOVER = ArcforgeGui.widget("button_hover");
    private static final Identifier BUTTON_PRESSED = ArcforgeGui.widget("button_pressed");
    private static final int BUTTON_SIZE = 20;
    private static final int BUTTONS_X = 8;
    private static final int BUTTONS_Y = 24;
    /**
     * Distance between the left edges of neighbouring buttons, which leaves a 4px gap since each
     * button is 20px wide.
     */
    private static final int BUTTON_PITCH = 24;

    private final Supplier<CrackingMode> current;
    private final Consumer<CrackingMode> select;

    public CrackingModeTab(Supplier<CrackingMode> current, Consumer<CrackingMode> select) {
        super(ArcforgeGui.widget("icon_cracking_mode"), Component.translatable("gui.arcforge.tab.cracking_mode"),
                100, 52);
        this.current = current;
        this.select = select;
    }

    private static Identifier icon(CrackingMode mode) {
        return ArcforgeGui.widget("cracking_" + mode.getSerializedName());
    }

    /**
     * Gives the tab-local left edge of a mode's button from its enum ordinal: for ordinal 2 this
     * is 8 + 2 * 24 = 56, so reordering the enum moves the buttons.
     */
    private static int buttonX(CrackingMode mode) {
        return BUTTONS_X + mode.ordinal() * BUTTON_PITCH;
    }

    /**
     * Returns the first mode whose 20px square contains the tab-local point, or null in the gaps
     * between buttons and anywhere else.
     */
    private static CrackingMode buttonAt(int localX, int localY) {
        for (CrackingMode mode : CrackingMode.values()) {
            if (ArcforgeGui.isInside(localX, localY, buttonX(mode), BUTTONS_Y, BUTTON_SIZE, BUTTON_SIZE)) {
                return mode;
            }
        }
        return null;
    }

    @Override
    protected void renderContent(GuiGraphicsExtractor graphics, Font font, int x, int y, int mouseX, int mouseY) {
        CrackingMode hovered = buttonAt(mouseX - x, mouseY - y);
        for (CrackingMode mode : CrackingMode.values()) {
            boolean selected = mode == current.get();
            // The pressed sprite marks the selected mode and wins over hover, so hovering the
            // selected button does not change its look.
            Identifier background = selected ? BUTTON_PRESSED : mode == hovered ? BUTTON_HOVER : BUTTON;
            // The 16px icon sits centred at a 2px inset and shifts 1px right and down on the
            // selected button to match the pressed background.
            int offset = selected ? 3 : 2;
            int buttonLeft = x + buttonX(mode);
            int buttonTop = y + BUTTONS_Y;
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, background,
                    buttonLeft, buttonTop, BUTTON_SIZE, BUTTON_SIZE);
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, icon(mode),
                    buttonLeft + offset, buttonTop + offset, 16, 16);
            if (selected) {
                graphics.outline(buttonLeft - 1, buttonTop - 1,
                        BUTTON_SIZE + 2, BUTTON_SIZE + 2, 0xFF5FD4C4);
            }
        }
    }

    @Override
    protected boolean contentClicked(MouseButtonEvent click, int localX, int localY) {
        CrackingMode mode = buttonAt(localX, localY);
        if (mode != null) {
            // Only a right-click on a button is consumed; if that mode is already selected, the
            // click is still swallowed, but nothing is sent and no sound plays.
            if (click.button() == InputConstants.MOUSE_BUTTON_RIGHT) {
                if (mode != current.get()) {
                    select.accept(mode);
                    ArcforgeGui.playClickSound();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void addCollapsedTooltip(List<Component> lines) {
        super.addCollapsedTooltip(lines);
        // Styles a copy of the current mode's description gray, leaving the mode's own component
        // unstyled.
        lines.add(current.get().getDescription().copy().withStyle(ChatFormatting.GRAY));
    }

    @Override
    protected void addTooltip(List<Component> lines, int localX, int localY) {
        CrackingMode mode = buttonAt(localX, localY);
        if (mode != null) {
            lines.add(mode.getDescription());
            // The hint's translation key is built from the mode's serialized name, so each mode
            // needs its own hint entry.
            lines.add(Component.translatable("cracking_mode.arcforge." + mode.getSerializedName() + ".hint")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
