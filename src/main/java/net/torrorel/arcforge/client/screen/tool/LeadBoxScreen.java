/*
 * Draws the lead box menu over one background texture; slots, labels and input come unchanged from
 * AbstractContainerScreen.
 */
package net.torrorel.arcforge.client.screen.tool;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.torrorel.arcforge.menu.tool.LeadBoxMenu;

/** The lead box's screen: its 3 by 3 grid over the player's inventory. */
public class LeadBoxScreen extends AbstractContainerScreen<LeadBoxMenu> {
    private static final Identifier BACKGROUND =
            Identifier.fromNamespaceAndPath("arcforge", "textures/gui/container/lead_box.png");

    public LeadBoxScreen(LeadBoxMenu menu, Inventory inventory, Component title) {
        // Uses the base class's default image size, and the texture region below follows that
        // size.
        super(menu, inventory, title);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Drawn after super's background, so it lies over it. It copies the top-left imageWidth by
        // imageHeight region of a 256 by 256 texture.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }
}
