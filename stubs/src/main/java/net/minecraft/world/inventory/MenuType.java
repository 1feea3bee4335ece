// Stand-in for Minecraft's MenuType: a registered kind of menu with the client-side factory.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

/**
 * A kind of menu. The factory builds the client's copy of the menu; a NeoForge buffer factory
 * (see {@link IMenuTypeExtension#create}) also reads the extra data the server wrote.
 */
public class MenuType<T extends AbstractContainerMenu> implements IMenuTypeExtension<T> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    @Override
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        if (constructor instanceof IMenuTypeExtension.ContainerFactory<T> factory) {
            return factory.create(containerId, inventory, extraData);
        }
        return constructor.create(containerId, inventory);
    }

    /** Builds a client menu from an id and the player's inventory. */
    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
