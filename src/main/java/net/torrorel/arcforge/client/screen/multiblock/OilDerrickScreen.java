/*
 * Renders the oil derrick's panel from values the menu exposes. drawContents paints the energy
 * gauge, the water tank, a depth bar and a ghost outline for an empty slot 0. drawText writes the
 * depth, pipe count and status rows. addTooltip adds lines for the first hover region that
 * matches. The tooltip hit boxes are derived from the same layout constants, so moving a row means
 * moving its hover box too.
 */
package net.torrorel.arcforge.client.screen.multiblock;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.Fluids;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.gui.tab.EnergyTab;
import net.torrorel.arcforge.client.screen.machine.MachineScreen;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.multiblock.OilDerrickMenu;

/**
 * The oil derrick screen: the energy gauge, the water tank, how deep the bore has gone against the
 * target depth, how many pipes are still needed, and the machine status.
 */
public class OilDerrickScreen extends MachineScreen<OilDerrickMenu> {
	/**
	 * Offsets from the screen's top-left corner: drawContents adds left and top to them, while
	 * drawText and the isHovering checks take them unshifted.
	 */
	private static final int ENERGY_X = 9, ENERGY_Y = 19;
	private static final int TANK_X = 155, TANK_Y = 19, TANK_W = 12, TANK_H = 50;

	private static final int LABEL_X = 31;
	private static final int VALUE_RIGHT = 121;
	private static final int DEPTH_Y = 23;
	private static final int PIPES_Y = 34;
	/**
	 * A 90 by 4 trough under the pipes row; BAR_W also sets the width of the pipes-hint, depth and
	 * status hover boxes in addTooltip.
	 */
	private static final int BAR_X = 31, BAR_Y = 45, BAR_W = 90, BAR_H = 4;
	private static final int LED_X = 31, LED_Y = 56;
	private static final int STATUS_X = 39, STATUS_Y = 56, STATUS_W = 82;

	private static final int BAR_EMPTY = 0xFF0E0E0E;

	private final Identifier energyBar = sprite("energy_bar");
	private final Identifier waterFill = sprite("water_fill");
	private final Identifier tankGauge = sprite("tank_gauge");
	private final Identifier ghostPipe = sprite("ghost_pipe");

	public OilDerrickScreen(OilDerrickMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, "oil_derrick", List.of(EnergyTab.usage(menu::getEnergy, menu::getUsage)), false);
	}

	@Override
	protected Component sideModeName(SideMode mode) {
		// Energy and input faces get derrick-specific labels; every other mode falls through to
		// the superclass names.
		return switch (mode) {
			case ENERGY -> sideModeName("energy_input");
			case INPUT -> sideModeName("water_pipe_input");
			default -> super.sideModeName(mode);
		};
	}

	@Override
	protected void drawContents(GuiGraphicsExtractor graphics, int left, int top) {
		drawGauge(graphics, energyBar, left, top, ENERGY_X, ENERGY_Y, menu.getEnergy(), menu.getCapacity());
		drawFluidTank(graphics, Fluids.WATER, menu.getWater(), menu.getWaterCapacity(), waterFill, tankGauge,
				left, top, TANK_X, TANK_Y, TANK_W, TANK_H);

		// empty depth bar trough
		graphics.fill(left + BAR_X, top + BAR_Y, left + BAR_X + BAR_W, top + BAR_Y + BAR_H, BAR_EMPTY);

		// fraction of the target depth reached, including progress through the current block
		int target = menu.getTarget();
		if (target > 0) {
			// Whole blocks plus the fraction of the current block, over the target. Example: depth
			// 10, progress 20 of 40 ticks per block, target 50 gives (10 + 0.5) / 50 = 0.21.
			// Math.max(1, ...) keeps a zero ticks-per-block from dividing by zero.
			float progress = (menu.getDepth() + (float) menu.getProgress() / Math.max(1, menu.getTicksPerBlock()))
					/ target;
			// Continuing the example, 90 * 0.21 = 18.9 rounds up to 19 pixels, so any progress
			// above zero shows at least one pixel; min caps the fill at the trough width once
			// depth passes the target.
			int fill = Math.min(BAR_W, Mth.ceil(BAR_W * progress));
			if (fill > 0) {
				graphics.fill(left + BAR_X, top + BAR_Y, left + BAR_X + fill, top + BAR_Y + BAR_H, 0xFF5FD4C4);
			}
		}

		drawLed(graphics, left, top, LED_X, LED_Y);

		// The outline is shown only while slot 0 holds nothing; its position is fixed and not tied
		// to the constants above.
		ghost(graphics, ghostPipe, !menu.getSlot(0).hasItem(), 133, 19);
	}

	@Override
	protected void drawText(GuiGraphicsExtractor graphics) {
		graphics.text(font, Component.translatable("gui.arcforge.oil_derrick.depth"), LABEL_X, DEPTH_Y, 0xFFA0A0A0, false);
		// A target of zero or less reads as no oil, matching the bar being left empty in
		// drawContents.
		Component depth = menu.getTarget() > 0
				? Component.translatable("gui.arcforge.oil_derrick.depth_of", menu.getDepth(), menu.getTarget())
				: Component.translatable("gui.arcforge.oil_derrick.no_oil");
		textRight(graphics, depth, VALUE_RIGHT, DEPTH_Y, 0xFFE0E0E0);

		graphics.text(font, Component.translatable("gui.arcforge.oil_derrick.pipes"), LABEL_X, PIPES_Y, 0xFFA0A0A0, false);
		textRight(graphics, Component.literal(String.valueOf(menu.getPipesNeeded())), VALUE_RIGHT, PIPES_Y, 0xFF5FD4C4);

		graphics.text(font, clipped(menu.getStatus().getDescription(), STATUS_W), STATUS_X, STATUS_Y, 0xFFE0E0E0, false);
	}

	@Override
	protected void addTooltip(List<Component> tooltip, int mouseX, int mouseY) {
		// Regions are tested in order and only the first match adds lines. The energy and tank
		// boxes extend one pixel past the gauge and tank on each side (for example, the tank box
		// is 14 by 52 around a 12 by 50 tank).
		if (isHovering(8, 18, 12, 52, mouseX, mouseY)) {
			tooltip.add(Component.translatable("gui.arcforge.fe_stored", ArcforgeGui.grouped(menu.getEnergy()),
					ArcforgeGui.grouped(menu.getCapacity())).withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.translatable("gui.arcforge.fe_per_tick_loss", menu.getUsage()).withStyle(ChatFormatting.RED));
		} else if (isHovering(154, 18, 14, 52, mouseX, mouseY)) {
			addFluidTooltip(tooltip, Fluids.WATER, Fluids.WATER.getFluidType().getDescription(),
					menu.getWater(), menu.getWaterCapacity());
			tooltip.add(Component.translatable("gui.arcforge.oil_derrick.mud").withStyle(ChatFormatting.DARK_GRAY));
		} else if (isHovering(BAR_X, BAR_Y - 12, BAR_W, 10, mouseX, mouseY)) {
			tooltip.add(Component.translatable("gui.arcforge.oil_derrick.pipes_hint")
					.withStyle(ChatFormatting.GRAY));
		} else if (isHovering(BAR_X, BAR_Y - 2, BAR_W, BAR_H + 4, mouseX, mouseY) && menu.getTarget() > 0) {
			tooltip.add(Component.translatable("gui.arcforge.oil_derrick.depth_of",
					menu.getDepth(), menu.getTarget()));
		} else if (isHovering(LED_X, LED_Y - 1, BAR_W, 10, mouseX, mouseY)) {
			tooltip.add(menu.getStatus().getDescription());
		}
	}
}
