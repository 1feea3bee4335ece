/*
 * Shows the geological repository's contents, activity and site check as three text rows above its
 * slot. It builds on the plain container screen, not the shared machine base, so it has no tabs,
 * LED or gauges. The background and the three rows are redrawn each frame from the menu's values.
 */
package net.torrorel.arcforge.client.screen.nuclear;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.torrorel.arcforge.menu.nuclear.GeologicalRepositoryMenu;

/** The geological repository's screen: what it holds, its activity and whether the site is valid, over its slot. */
public class GeologicalRepositoryScreen extends AbstractContainerScreen<GeologicalRepositoryMenu> {
    private static final Identifier BACKGROUND =
            Identifier.fromNamespaceAndPath("arcforge", "textures/gui/container/geological_repository.png");

    public GeologicalRepositoryScreen(GeologicalRepositoryMenu menu, Inventory inventory, Component title) {
        // The panel size is left at the container screen's default of 176 by 166.
        super(menu, inventory, title);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Copies the panel's region from a 256 by 256 sheet.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // super draws the title and the inventory caption. The three rows below are added 11 px
        // apart, at y 18, 29 and 40.
        super.extractLabels(graphics, mouseX, mouseY);
        graphics.text(font, Component.translatable("gui.arcforge.geological_repository.stored",
                menu.logs(), menu.casks(), menu.rods()), 8, 18, 0xFF404040, false);
        // Formatted with one decimal under Locale.ROOT, so the separator is a dot in every
        // language. For example, 3.14159 shows as 3.1.
        graphics.text(font, Component.translatable("gui.arcforge.geological_repository.activity",
                String.format(Locale.ROOT, "%.1f", menu.activity())), 8, 29, 0xFF404040, false);
        // The site line is green when the site is valid and red when it is not.
        graphics.text(font, Component.translatable(menu.validSite()
                ? "gui.arcforge.geological_repository.valid" : "gui.arcforge.geological_repository.invalid"),
                8, 40, menu.validSite() ? 0xFF2E7D32 : 0xFFB3261E, false);
    }
}
