// Stand-in for Minecraft's MenuScreens: which screen opens for which menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.jspecify.annotations.Nullable;

/** Screen constructors by menu type, filled by RegisterMenuScreensEvent. */
public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {}

    public static <M extends AbstractContainerMenu, U extends AbstractContainerScreen<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) {
            throw new IllegalStateException("Duplicate screen registration for " + type);
        }
    }

    /** The registered screen for a menu, or null when its type has none. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> @Nullable AbstractContainerScreen<M> create(
            MenuType<?> type, M menu, Inventory inventory, Component title) {
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(type);
        return constructor == null ? null : constructor.create(menu, inventory, title);
    }

    /** Makes a screen for a menu. */
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends AbstractContainerScreen<M>> {
        U create(M menu, Inventory inventory, Component title);
    }
}
