/*
 * Shows the seed extractor's energy gauge, progress arrow, status LED and status line, with a
 * single energy tab and auto-eject turned on when the screen is built. drawContents paints the
 * gauge, arrow and LED; drawText writes the status unclipped; addTooltip reports either the stored
 * energy and usage or the progress ticks.
 */
package net.torrorel.arcforge.client.screen.machine;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.gui.tab.EnergyTab;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.machine.SeedExtractorMenu;

/**
 * Screen for the Seed Extractor: an energy gauge, a progress arrow and a
 * status line, with auto-eject enabled.
 */
public class SeedExtractorScreen extends MachineScreen<SeedExtractorMenu> {
    private static final int ENERGY_X = 9;
    private static final int ENERGY_Y = 19;

    private static final int PROGRESS_X = 67;
    private static final int PROGRESS_Y = 35;
    private static final int PROGRESS_W = 21;
    private static final int PROGRESS_H = 15;

    private static final int LED_X = 43;
    private static final int LED_Y = 58;
    private static final int STATUS_X = 51;
    private static final int STATUS_Y = 58;

    private final Identifier energyBar = sprite("energy_bar");
    private final Identifier progress = sprite("progress");

    public SeedExtractorScreen(SeedExtractorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, "seed_extractor", List.of(
            EnergyTab.usage(menu::getEnergy, menu::getUsage)));
        // Called once at construction, after the superclass has been set up.
        enableAutoEject();
    }

    @Override
    protected Component sideModeName(SideMode mode) {
        // Only the energy face gets its own label; every other mode keeps the superclass name.
        return mode == SideMode.ENERGY ? sideModeName("energy_input") : super.sideModeName(mode);
    }

    @Override
    protected void drawContents(GuiGraphicsExtractor graphics, int guiLeft, int guiTop) {
        drawGauge(graphics, energyBar, guiLeft, guiTop, ENERGY_X, ENERGY_Y,
            menu.getEnergy(), menu.getCapacity());

        ArcCrusherScreen.drawProgress(graphics, progress, guiLeft + PROGRESS_X, guiTop + PROGRESS_Y,
            menu.getProgress(), menu.getTotal());

        drawLed(graphics, guiLeft, guiTop, LED_X, LED_Y);
    }

    @Override
    protected void drawText(GuiGraphicsExtractor graphics) {
        // Unlike the refining screen, the status is not clipped and has no tooltip, so long text
        // is drawn in full from x 51.
        graphics.text(font, menu.getStatus().getDescription(), STATUS_X, STATUS_Y, 0xFFE0E0E0, false);
    }

    @Override
    protected void addTooltip(List<Component> tooltip, int mouseX, int mouseY) {
        // The 12x52 box begins one pixel up and left of the gauge, so it covers the gauge frame as
        // well as the bar.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, 12, 52, mouseX, mouseY)) {
            tooltip.add(Component.translatable("gui.arcforge.fe_stored",
                ArcforgeGui.grouped(menu.getEnergy()), ArcforgeGui.grouped(menu.getCapacity())).withStyle(ChatFormatting.GRAY));
            tooltip.add(Component.translatable("gui.arcforge.fe_per_tick_loss",
                menu.getUsage()).withStyle(ChatFormatting.RED));
        } else if (isHovering(PROGRESS_X, PROGRESS_Y, PROGRESS_W, PROGRESS_H, mouseX, mouseY)
                && menu.getTotal() > 0) {
            // Reached only when the energy box is not hovered and total is above zero, so an idle
            // machine shows no progress tooltip.
            tooltip.add(Component.translatable("gui.arcforge.progress_ticks",
                menu.getProgress(), menu.getTotal()));
        }
    }
}
