// Stand-in for NeoForge's Capabilities: the item, fluid and energy capabilities.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import org.jspecify.annotations.Nullable;

/** The standard capabilities: blocks are asked per side, items through an {@link ItemAccess}. */
public final class Capabilities {
    private Capabilities() {
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> cast(Class<?> type) {
        return (Class<T>) type;
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("neoforge", path);
    }

    /** Item handlers. */
    public static final class Item {
        public static final BlockCapability<ResourceHandler<ItemResource>, @Nullable Direction> BLOCK =
                BlockCapability.createSided(id("item_handler"), cast(ResourceHandler.class));
        public static final ItemCapability<ResourceHandler<ItemResource>, ItemAccess> ITEM =
                ItemCapability.create(id("item_handler"), cast(ResourceHandler.class), ItemAccess.class);

        private Item() {
        }
    }

    /** Fluid handlers. */
    public static final class Fluid {
        public static final BlockCapability<ResourceHandler<FluidResource>, @Nullable Direction> BLOCK =
                BlockCapability.createSided(id("fluid_handler"), cast(ResourceHandler.class));
        public static final ItemCapability<ResourceHandler<FluidResource>, ItemAccess> ITEM =
                ItemCapability.create(id("fluid_handler"), cast(ResourceHandler.class), ItemAccess.class);

        private Fluid() {
        }
    }

    /** Energy handlers. */
    public static final class Energy {
        public static final BlockCapability<EnergyHandler, @Nullable Direction> BLOCK =
                BlockCapability.createSided(id("energy_handler"), EnergyHandler.class);
        public static final ItemCapability<EnergyHandler, ItemAccess> ITEM =
                ItemCapability.create(id("energy_handler"), EnergyHandler.class, ItemAccess.class);

        private Energy() {
        }
    }
}
