/*
 * Keeps a client copy of the reservoir view and the server's menu in step. Query changes from the
 * search box filter the local menu and go to the server in a payload. Arrow clicks move the local
 * row offset, clamped to the menu's range, and reach the server as an inventory button click. Each
 * container tick lets the menu follow the server's offset, and the label reads both values back
 * from the menu.
 */
package net.torrorel.arcforge.client.screen.storage;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.torrorel.arcforge.client.gui.ArcforgeGui;
import net.torrorel.arcforge.menu.storage.ItemReservoirMenu;
import net.torrorel.arcforge.network.ItemReservoirSearchPayload;

/**
 * The item reservoir's screen: a 9 by 6 window onto the store, scrolled a row at a time by the arrows beside
 * the title (right click), each scroll sent to the menu as button {@code 1000 + row}, and a search box over the
 * inventory that filters the store as its query changes.
 */
public class ItemReservoirScreen extends AbstractContainerScreen<ItemReservoirMenu> {
    private static final Identifier BACKGROUND =
            Identifier.fromNamespaceAndPath("arcforge", "textures/gui/container/item_reservoir.png");
    private static final int UP_X = 148;
    private static final int DOWN_X = 160;
    private static final int ARROW_Y = 5;
    private static final int ARROW = 10;
    private EditBox search;

    public ItemReservoirScreen(ItemReservoirMenu menu, Inventory inventory, Component title) {
        // Width is 176, and the height ends 82 pixels below INVENTORY_Y, so the menu's inventory
        // position fixes the image size.
        super(menu, inventory, title, 176, ItemReservoirMenu.INVENTORY_Y + 82);
    }

    @Override
    protected void init() {
        super.init();
        // Sits 13 pixels above the inventory row and runs from x 80 to x 168 of the 176-wide
        // image, 12 pixels tall.
        search = addRenderableWidget(new EditBox(font, leftPos + 80, topPos + ItemReservoirMenu.INVENTORY_Y - 13, 88, 12,
                Component.translatable("itemGroup.search")));
        // Typed text can't exceed the menu's query limit, so the query the payload carries stays
        // within it.
        search.setMaxLength(ItemReservoirMenu.MAX_QUERY);
        // Runs on every change to the box's text, so each keystroke that changes the query sends
        // one payload.
        search.setResponder(this::search);
        setInitialFocus(search);
    }

    /** The menu here and the one on the server take each new query. */
    private void search(String query) {
        // The local menu filters at once, so the slots change without waiting for the server.
        menu.setQuery(query);
        ClientPacketDistributor.sendToServer(new ItemReservoirSearchPayload(menu.containerId, query));
    }

    /** The focused search box keeps every key but escape, so a letter typed into it doesn't close the screen. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // With focus, escape falls through to super, which closes the screen. Without focus, every
        // key the box declines reaches super.
        return search.keyPressed(event) || search.isFocused() && !event.isEscape() || super.keyPressed(event);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Runs after super's tick, once per container tick.
        menu.followServerOffset();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // Copies the imageWidth by imageHeight region from the top-left of a 256 by 256 texture.
        graphics.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0, 0, imageWidth, imageHeight, 256, 256);
        // The two 10-pixel arrows sit at x 148 and x 160, which leaves a 2-pixel gap between them.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ArcforgeGui.widget("scroll_up"), leftPos + UP_X,
                topPos + ARROW_Y, ARROW, ARROW);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, ArcforgeGui.widget("scroll_down"), leftPos + DOWN_X,
                topPos + ARROW_Y, ARROW, ARROW);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        // Shows both values one-based, so offset 0 with a maximum of 3 reads 1/4. The text sits 24
        // pixels left of the up arrow and a pixel lower, in opaque grey without shadow.
        graphics.text(font, (menu.getRowOffset() + 1) + "/" + (menu.getMaxOffset() + 1), UP_X - 24, ARROW_Y + 1,
                0xFF404040, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 1 || event.button() == 3) {
            // Gives -1 over the up arrow, 1 over the down arrow and 0 anywhere else.
            int step = ArcforgeGui.isInside(event.x(), event.y(), leftPos + UP_X, topPos + ARROW_Y, ARROW, ARROW) ? -1
                    : ArcforgeGui.isInside(event.x(), event.y(), leftPos + DOWN_X, topPos + ARROW_Y, ARROW, ARROW) ? 1 : 0;
            if (step != 0) {
                // At the top row an up click clamps 0 - 1 back to 0, which equals the current row,
                // so nothing is sent.
                int row = Math.clamp(menu.getRowOffset() + step, 0, menu.getMaxOffset());
                // Without a game mode no click can be sent, so the local offset is left unchanged
                // as well.
                if (row != menu.getRowOffset() && minecraft.gameMode != null) {
                    menu.setRowOffset(row);
                    // The row is encoded into the button id, so row 2 goes out as SCROLL_BUTTON +
                    // 2.
                    minecraft.gameMode.handleInventoryButtonClick(menu.containerId, ItemReservoirMenu.SCROLL_BUTTON + row);
                    ArcforgeGui.playClickSound();
                }
                // An arrow click is consumed even when the row was clamped, so it never reaches
                // slot handling in super.
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }
}
