/*
 * Renders the pumpjack's panel from menu values. drawContents paints the energy gauge, the crude
 * tank in whatever fluid the menu reports, a deposit bar and a bucket ghost. drawText writes the
 * deposit name, pump rate and status. addTooltip answers the first hover region that matches. A
 * null deposit kind has three effects: the bar stays an empty trough, the name reads as none, and
 * the bar tooltip is skipped.
 */
package net.torrorel.arcforge.client.screen.multiblock;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.gui.tab.EnergyTab;
import net.torrorel.arcforge.client.screen.machine.MachineScreen;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.multiblock.PumpjackMenu;
import net.torrorel.arcforge.oil.DepositKind;

/**
 * The pumpjack screen. Energy on the left, the crude oil tank on the right, and in the center the
 * deposit under the rig, how much of it is left, the pump rate and the machine status. A bucket slot
 * sits beside the tank.
 */
public class PumpjackScreen extends MachineScreen<PumpjackMenu> {
	private static final int ENERGY_X = 9, ENERGY_Y = 19;
	private static final int TANK_X = 155, TANK_Y = 19, TANK_W = 12, TANK_H = 50;

	private static final int LABEL_X = 31;
	private static final int VALUE_RIGHT = 121;
	private static final int DEPOSIT_Y = 23;
	private static final int RATE_Y = 34;
	private static final int BAR_X = 31, BAR_Y = 45, BAR_W = 90, BAR_H = 4;
	private static final int LED_X = 31, LED_Y = 56;
	private static final int STATUS_X = 39, STATUS_Y = 56, STATUS_W = 82;

	private static final int BAR_EMPTY = 0xFF0E0E0E;
	/**
	 * Used only for the 2-pixel stub drawn when the deposit has nothing left.
	 */
	private static final int TRICKLE = 0xFF8E231C;

	private final Identifier energyBar = sprite("energy_bar");
	private final Identifier crudeFill = sprite("crude_fill");
	private final Identifier tankGauge = sprite("tank_gauge");
	private final Identifier ghostBucket = sprite("ghost_bucket");

	public PumpjackScreen(PumpjackMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, "pumpjack", List.of(EnergyTab.usage(menu::getEnergy, menu::getUsage)), false);
		enableAutoEject();
	}

	@Override
	protected Component sideModeName(SideMode mode) {
		// Energy and output faces get pumpjack-specific labels; other modes use the superclass
		// names.
		return switch (mode) {
			case ENERGY -> sideModeName("energy_input");
			case OUTPUT -> sideModeName("crude_oil_output");
			default -> super.sideModeName(mode);
		};
	}

	@Override
	protected void drawContents(GuiGraphicsExtractor graphics, int left, int top) {
		drawGauge(graphics, energyBar, left, top, ENERGY_X, ENERGY_Y, menu.getEnergy(), menu.getCapacity());
		// The tank's fluid comes from menu.getOil(), so the fill follows the fluid the menu
		// reports rather than a fixed one.
		drawFluidTank(graphics, menu.getOil(), menu.getCrude(), menu.getCrudeCapacity(), crudeFill, tankGauge,
				left, top, TANK_X, TANK_Y, TANK_W, TANK_H);

		// what is left of the deposit under the rig, against its full amount
		graphics.fill(left + BAR_X, top + BAR_Y, left + BAR_X + BAR_W, top + BAR_Y + BAR_H, BAR_EMPTY);
		// Without a deposit kind, only the empty trough drawn above remains.
		if (menu.getKind() != null) {
			if (menu.getLeft() > 0) {
				// Example: 300 left of 1000 gives 90 * 300 / 1000 = 27 pixels. Math.max(1, ...)
				// avoids dividing by a zero amount, and min caps the fill if left ever exceeds the
				// amount.
				int fill = Math.min(BAR_W, Mth.ceil(BAR_W * (float) menu.getLeft() / Math.max(1, menu.getAmount())));
				graphics.fill(left + BAR_X, top + BAR_Y, left + BAR_X + fill, top + BAR_Y + BAR_H, 0xFF5FD4C4);
			} else {
				// depleted: a short stub in its own colour marks the trickle the deposit still gives
				graphics.fill(left + BAR_X, top + BAR_Y, left + BAR_X + 2, top + BAR_Y + BAR_H, TRICKLE);
			}
		}

		drawLed(graphics, left, top, LED_X, LED_Y);

		// The bucket outline appears only while the bucket slot is empty.
		ghost(graphics, ghostBucket, !menu.getBucketInSlot().hasItem(), 133, 19);
	}

	@Override
	protected void drawText(GuiGraphicsExtractor graphics) {
		graphics.text(font, Component.translatable("gui.arcforge.pumpjack.deposit"), LABEL_X, DEPOSIT_Y, 0xFFA0A0A0, false);
		DepositKind kind = menu.getKind();
		Component name = kind != null ? kind.getDescription() : Component.translatable("gui.arcforge.none");
		// Room for the name is the 90-pixel row minus the label's width and a 4-pixel gap, so a
		// long name is clipped instead of running into the label. Example: a 40-pixel label leaves
		// 46 pixels.
		int width = 90 - font.width(Component.translatable("gui.arcforge.pumpjack.deposit")) - 4;
		textRight(graphics, clipped(name, width), VALUE_RIGHT, DEPOSIT_Y, 0xFFE0E0E0);

		graphics.text(font, Component.translatable("gui.arcforge.rate"), LABEL_X, RATE_Y, 0xFFA0A0A0, false);
		// Locale.ROOT keeps a dot as the decimal mark on every client; the rate shows one decimal
		// place, so 1.25 prints as 1.3 or 1.2 by Java's rounding of the float value.
		textRight(graphics, Component.translatable("gui.arcforge.pumpjack.rate",
				String.format(Locale.ROOT, "%.1f", menu.getRate())), VALUE_RIGHT, RATE_Y, 0xFFE0E0E0);

		graphics.text(font, clipped(menu.getStatus().getDescription(), STATUS_W), STATUS_X, STATUS_Y, 0xFFE0E0E0, false);
	}

	@Override
	protected void addTooltip(List<Component> tooltip, int mouseX, int mouseY) {
		// First matching region wins; the energy and tank boxes reach one pixel beyond the gauge
		// and tank.
		if (isHovering(8, 18, 12, 52, mouseX, mouseY)) {
			tooltip.add(Component.translatable("gui.arcforge.fe_stored", ArcforgeGui.grouped(menu.getEnergy()),
					ArcforgeGui.grouped(menu.getCapacity())).withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.translatable("gui.arcforge.fe_per_tick_loss", menu.getUsage()).withStyle(ChatFormatting.RED));
		} else if (isHovering(154, 18, 14, 52, mouseX, mouseY)) {
			addFluidTooltip(tooltip, menu.getOil(), menu.getOil().getFluidType().getDescription(),
					menu.getCrude(), menu.getCrudeCapacity());
		} else if (isHovering(BAR_X, BAR_Y - 2, BAR_W, BAR_H + 4, mouseX, mouseY) && menu.getKind() != null) {
			tooltip.add(menu.getLeft() > 0
					? Component.translatable("gui.arcforge.pumpjack.left",
							ArcforgeGui.grouped(menu.getLeft()), ArcforgeGui.grouped(menu.getAmount()))
					: Component.translatable("gui.arcforge.pumpjack.trickle"));
		} else if (isHovering(LED_X, LED_Y - 1, BAR_W, 10, mouseX, mouseY)) {
			tooltip.add(menu.getStatus().getDescription());
		}
	}
}
