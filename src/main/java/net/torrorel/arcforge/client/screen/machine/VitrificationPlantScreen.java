/*
 * Draws the vitrification plant's panel on the shared machine screen: an energy gauge, a waste
 * tank tinted in its fluid's colour, the progress arrow shared with the arc crusher, and the
 * status LED with its text line. Every value is read from the menu on each frame. Tooltips cover
 * the gauge, the tank and the arrow. The constructor adds an energy tab and the auto-eject button.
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
import net.torrorel.arcforge.menu.machine.VitrificationPlantMenu;

/** Screen for the vitrification plant: energy gauge, waste tank, progress from glass to the output, and the status. */
public class VitrificationPlantScreen extends MachineScreen<VitrificationPlantMenu> {
    /**
     * Offsets in panel coordinates. The status line sits at LED_Y, 8 px right of LED_X.
     */
    private static final int ENERGY_X = 9;
    private static final int ENERGY_Y = 19;
    private static final int TANK_X = 25;
    private static final int TANK_Y = 19;
    private static final int TANK_W = 12;
    private static final int TANK_H = 52;
    private static final int PROGRESS_X = 90;
    private static final int PROGRESS_Y = 35;
    private static final int LED_X = 44;
    private static final int LED_Y = 72;
    private static final int STATUS_W = 116;

    private final Identifier energyBar = sprite("energy_bar");
    private final Identifier fill = sprite("tank_fill");
    private final Identifier gauge = sprite("tank_gauge");
    private final Identifier progress = sprite("progress");

    public VitrificationPlantScreen(VitrificationPlantMenu menu, Inventory inventory, Component title) {
        // The energy tab shows the same energy and usage values as the gauge tooltip below.
        super(menu, inventory, title, "vitrification_plant",
                List.of(EnergyTab.usage(menu::getEnergy, menu::getUsage)));
        enableAutoEject();
    }

    @Override
    protected void drawContents(GuiGraphicsExtractor graphics, int left, int top) {
        drawGauge(graphics, energyBar, left, top, ENERGY_X, ENERGY_Y, menu.getEnergy(), menu.getEnergyCapacity());
        // The tank is 12 by 52. drawFluidTank fills it from the bottom and lays the gauge marks
        // over the fill.
        drawFluidTank(graphics, menu.getFluid(), menu.getFluidAmount(), menu.getFluidCapacity(), fill, gauge, left,
                top, TANK_X, TANK_Y, TANK_W, TANK_H);
        // Reuses the arc crusher's 21 by 15 arrow, which draws nothing while the total is 0.
        ArcCrusherScreen.drawProgress(graphics, progress, left + PROGRESS_X, top + PROGRESS_Y, menu.getProgress(),
                menu.getTotal());
        drawLed(graphics, left, top, LED_X, LED_Y);
    }

    @Override
    protected void drawText(GuiGraphicsExtractor graphics) {
        // Clipped to 116 px. This screen gives the status no tooltip, so longer text stays cut
        // off.
        graphics.text(font, clipped(menu.getStatus().getDescription(), STATUS_W), LED_X + 8, LED_Y, 0xFFE0E0E0, false);
    }

    @Override
    protected void addTooltip(List<Component> lines, int mouseX, int mouseY) {
        // A 12 by 52 box, one pixel outside the 10 by 50 gauge on each side.
        if (isHovering(ENERGY_X - 1, ENERGY_Y - 1, 12, 52, mouseX, mouseY)) {
            lines.add(Component.translatable("gui.arcforge.fe_stored", ArcforgeGui.grouped(menu.getEnergy()),
                    ArcforgeGui.grouped(menu.getEnergyCapacity())).withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.arcforge.fe_per_tick_loss", menu.getUsage())
                    .withStyle(ChatFormatting.RED));
        } else if (isHovering(TANK_X, TANK_Y, TANK_W, TANK_H, mouseX, mouseY)) {
            // While the tank is empty, it is labelled "empty" and still shows 0 of its capacity.
            addFluidTooltip(lines, menu.getFluid(), Component.translatable("gui.arcforge.empty"),
                    menu.getFluidAmount(), menu.getFluidCapacity());
        } else if (isHovering(PROGRESS_X, PROGRESS_Y, 21, 15, mouseX, mouseY) && menu.getTotal() > 0) {
            lines.add(Component.translatable("gui.arcforge.progress_ticks", menu.getProgress(), menu.getTotal()));
        }
    }
}
