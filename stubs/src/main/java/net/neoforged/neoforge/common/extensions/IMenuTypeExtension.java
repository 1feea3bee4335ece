// Stand-in for NeoForge's IMenuTypeExtension: menu types whose client factory reads extra data.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** NeoForge's additions to {@link MenuType}: a factory that reads the opener's buffer. */
public interface IMenuTypeExtension<T> {
    /** A menu type whose client menus are built from the extra data the server wrote. */
    static <T extends AbstractContainerMenu> MenuType<T> create(ContainerFactory<T> factory) {
        return new MenuType<>(factory);
    }

    T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData);

    /** Builds a client menu from an id, the inventory and the opener's extra data. */
    @FunctionalInterface
    interface ContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
        T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData);

        @Override
        default T create(int containerId, Inventory inventory) {
            return create(containerId, inventory, null);
        }
    }
}
