/*
 * Renders the Purex plant's panel from integer slots read through menu.get with PurexMenu's DATA_
 * indices, and sends a menu button click when the mode button is pressed. extractBackground
 * records the mouse position before drawing, because drawContents receives no mouse coordinates
 * but needs them to highlight the button. drawContents paints the energy gauge, three tanks, the
 * button and the cropped progress bar. drawText writes the mode label, status and owed balance.
 * addTooltip picks the first hover region that matches. The solvent fluid is looked up by registry
 * id each time it is drawn or hovered.
 */
package net.torrorel.arcforge.client.screen.multiblock;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.client.screen.machine.MachineScreen;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.multiblock.PurexMenu;
import net.torrorel.arcforge.registry.ModFluids;

/**
 * The Purex plant. Nitric acid and solvent tanks on the left, the high-level waste tank on the right,
 * and in the center a Purex/Thorex mode button, the status, the owed product balance and the cycle
 * progress.
 */
public class PurexScreen extends MachineScreen<PurexMenu> {
	private static final int ENERGY_X = 9, ENERGY_Y = 19;

	private static final int TANK_Y = 17, TANK_W = 12, TANK_H = 52;
	private static final int ACID_X = 25, SOLVENT_X = 41, WASTE_X = 155;

	/**
	 * The owed label starts at LEFT and its amount is right-aligned to RIGHT. ROW only places the
	 * LED, at y = 10 * 3 + 4 = 34.
	 */
	private static final int LEFT = 59, RIGHT = 148, ROW = 10;
	private static final int MODE_X = 59, MODE_Y = 18, MODE_W = 42, MODE_H = 12;
	/**
	 * The bar's height of 4 is written into the blit call rather than held in a constant.
	 */
	private static final int PROGRESS_X = 59, PROGRESS_Y = 63, PROGRESS_W = 76;

	private final Identifier energyBar = sprite("energy_bar");
	private final Identifier gauge = sprite("tank_gauge");
	private final Identifier liquidFill = sprite("liquid_fill");
	private final Identifier progressBar = sprite("progress");
	private final Identifier modeButton = sprite("mode");
	private final Identifier modeHover = sprite("mode_hover");

	/**
	 * Mouse position from the latest extractBackground call, read by drawContents for the button
	 * hover; both are 0 until the first frame.
	 */
	private int mouseX, mouseY;

	public PurexScreen(PurexMenu menu, Inventory inventory, Component title) {
		// No side tabs are passed, and PurexMenu.HEIGHT is handed to the superclass.
		super(menu, inventory, title, "purex_plant", List.of(), false, PurexMenu.HEIGHT);
		enableAutoEject();
	}

	@Override
	protected Component sideModeName(SideMode mode) {
		return switch (mode) {
			case ENERGY -> sideModeName("energy_input");
			case INPUT -> sideModeName("rods_acid_and_solvent_input");
			case OUTPUT -> sideModeName("products_and_waste_output");
			default -> super.sideModeName(mode);
		};
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		// Stored before the super call, so drawing in this frame uses this frame's position.
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
	}

	/** The stored solvent by registry id, or kerosene when the menu reports none. */
	private Fluid solvent() {
		// A negative id means the menu reports no solvent, so kerosene is used and the tank always
		// has a fluid to draw with.
		int id = menu.get(PurexMenu.DATA_SOLVENT_FLUID);
		return id >= 0 ? BuiltInRegistries.FLUID.byId(id) : ModFluids.KEROSENE.get();
	}

	@Override
	protected void drawContents(GuiGraphicsExtractor graphics, int left, int top) {
		drawGauge(graphics, energyBar, left, top, ENERGY_X, ENERGY_Y, menu.get(PurexMenu.DATA_ENERGY), menu.get(PurexMenu.DATA_ENERGY_CAPACITY));

		// acid and solvent in, waste out
		drawFluidTank(graphics, ModFluids.NITRIC_ACID.get(), menu.get(PurexMenu.DATA_ACID),
				menu.get(PurexMenu.DATA_ACID_CAPACITY), liquidFill, gauge, left, top, ACID_X, TANK_Y, TANK_W, TANK_H);
		drawFluidTank(graphics, solvent(), menu.get(PurexMenu.DATA_SOLVENT),
				menu.get(PurexMenu.DATA_SOLVENT_CAPACITY), liquidFill, gauge, left, top, SOLVENT_X, TANK_Y, TANK_W, TANK_H);
		drawFluidTank(graphics, ModFluids.HIGH_LEVEL_WASTE.get(), menu.get(PurexMenu.DATA_WASTE),
				menu.get(PurexMenu.DATA_WASTE_CAPACITY), liquidFill, gauge, left, top, WASTE_X, TANK_Y, TANK_W, TANK_H);

		// the mode button, highlighted while hovered
		boolean hover = isHovering(MODE_X, MODE_Y, MODE_W, MODE_H, mouseX, mouseY);
		graphics.blitSprite(RenderPipelines.GUI_TEXTURED, hover ? modeHover : modeButton,
				left + MODE_X, top + MODE_Y, MODE_W, MODE_H);

		// cycle progress: the sprite cropped to the completed width
		int total = menu.get(PurexMenu.DATA_TOTAL);
		// Integer math in progress-first order. Example: progress 50 of total 200 gives 50 * 76 /
		// 200 = 19 pixels. A total of zero gives no fill and no division, and min caps any
		// overshoot.
		int filled = total > 0 ? Math.min(PROGRESS_W, menu.get(PurexMenu.DATA_PROGRESS) * PROGRESS_W / total) : 0;
		if (filled > 0) {
			// The sprite's full size (76 by 4) is given along with a region only filled pixels
			// wide, so the bar is cropped from the left rather than stretched.
			graphics.blitSprite(RenderPipelines.GUI_TEXTURED, progressBar, PROGRESS_W, 4, 0, 0,
					left + PROGRESS_X, top + PROGRESS_Y, filled, 4);
		}

		// The LED sits at (59, 34), the same row as the status text, which is drawn 8 pixels to
		// its right.
		drawLed(graphics, left, top, LEFT, ROW * 3 + 4);
	}

	@Override
	protected void drawText(GuiGraphicsExtractor graphics) {
		// the current mode, centred on the button
		Component mode = Component.translatable(menu.isThorex()
				? "gui.arcforge.purex_plant.thorex" : "gui.arcforge.purex_plant.purex");
		// Centred by halving the spare width. Example: 30-pixel text gives 59 + (42 - 30) / 2 =
		// 65.
		graphics.text(font, mode, MODE_X + (MODE_W - font.width(mode)) / 2, MODE_Y + 2, 0xFF5FD4C4, false);

		// status line, then the owed product balance (stored in hundredths)
		graphics.text(font, clipped(menu.getStatus().getDescription(), 81), LEFT + 8, 34, 0xFFE0E0E0, false);
		Component owed = Component.translatable(menu.isThorex()
				? "gui.arcforge.purex_plant.u233_owed" : "gui.arcforge.purex_plant.pu_owed");
		graphics.text(font, owed, LEFT, 44, 0xFFA0A0A0, false);
		// The value is in hundredths. Example: 1234 prints as 12.34, with a dot in every locale.
		Component amount = Component.literal(String.format(Locale.ROOT, "%.2f", menu.get(PurexMenu.DATA_OWED) / 100.0));
		textRight(graphics, amount, RIGHT, 44, 0xFFE0E0E0);
	}

	@Override
	protected void addTooltip(List<Component> tooltip, int mouseX, int mouseY) {
		// First match wins. Each tank box pads its tank by one pixel on every side.
		if (isHovering(8, 18, 12, 52, mouseX, mouseY)) {
			tooltip.add(Component.translatable("gui.arcforge.fe_stored", ArcforgeGui.grouped(menu.get(PurexMenu.DATA_ENERGY)),
					ArcforgeGui.grouped(menu.get(PurexMenu.DATA_ENERGY_CAPACITY))).withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.translatable("gui.arcforge.fe_per_tick_loss", ArcforgeGui.grouped(menu.get(PurexMenu.DATA_USAGE)))
					.withStyle(ChatFormatting.RED));
		} else if (isHovering(ACID_X - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
			// An empty tank passes Fluids.EMPTY, while the name is still supplied separately so
			// the tooltip can label it.
			addFluidTooltip(tooltip, menu.get(PurexMenu.DATA_ACID) > 0 ? ModFluids.NITRIC_ACID.get() : Fluids.EMPTY,
					ModFluids.NITRIC_ACID_TYPE.get().getDescription(), menu.get(PurexMenu.DATA_ACID), menu.get(PurexMenu.DATA_ACID_CAPACITY));
		} else if (isHovering(SOLVENT_X - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
			addFluidTooltip(tooltip, menu.get(PurexMenu.DATA_SOLVENT) > 0 ? solvent() : Fluids.EMPTY,
					Component.translatable("gui.arcforge.purex_plant.solvent"),
					menu.get(PurexMenu.DATA_SOLVENT), menu.get(PurexMenu.DATA_SOLVENT_CAPACITY));
		} else if (isHovering(WASTE_X - 1, TANK_Y - 1, TANK_W + 2, TANK_H + 2, mouseX, mouseY)) {
			addFluidTooltip(tooltip, menu.get(PurexMenu.DATA_WASTE) > 0 ? ModFluids.HIGH_LEVEL_WASTE.get() : Fluids.EMPTY,
					ModFluids.HIGH_LEVEL_WASTE_TYPE.get().getDescription(), menu.get(PurexMenu.DATA_WASTE), menu.get(PurexMenu.DATA_WASTE_CAPACITY));
		} else if (isHovering(MODE_X, MODE_Y, MODE_W, MODE_H, mouseX, mouseY)) {
			tooltip.add(Component.translatable(menu.isThorex() ? "gui.arcforge.purex_plant.thorex_hint"
					: "gui.arcforge.purex_plant.purex_hint"));
			tooltip.add(Component.translatable("gui.arcforge.purex_plant.mode_hint").withStyle(ChatFormatting.GRAY));
		} else if (isHovering(PROGRESS_X, PROGRESS_Y - 2, PROGRESS_W, 8, mouseX, mouseY) && menu.get(PurexMenu.DATA_TOTAL) > 0) {
			tooltip.add(Component.translatable("gui.arcforge.progress_ticks", menu.get(PurexMenu.DATA_PROGRESS), menu.get(PurexMenu.DATA_TOTAL)));
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Only a left click on the same box the button is drawn in counts, and only when the
		// client has a game mode to send the click through.
		if (event.button() == 0 && minecraft.gameMode != null && isHovering(MODE_X, MODE_Y, MODE_W, MODE_H, event.x(), event.y())) {
			// button id 200 toggles the mode
			minecraft.gameMode.handleInventoryButtonClick(menu.containerId, PurexMenu.MODE);
			ArcforgeGui.playClickSound();
			// Returning true consumes the click so the superclass does not also handle it.
			return true;
		}
		// Every other click goes to the normal container handling.
		return super.mouseClicked(event, doubleClick);
	}
}
