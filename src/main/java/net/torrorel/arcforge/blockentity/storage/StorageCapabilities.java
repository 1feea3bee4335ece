/*
 * Registers capability providers for the storage block entities and the portable storage items
 * once the mod bus fires RegisterCapabilitiesEvent, which register subscribes to.
 */
package net.torrorel.arcforge.blockentity.storage;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.torrorel.arcforge.item.storage.PortableStorageItem;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModCapabilities;
import net.torrorel.arcforge.registry.ModItems;

/** Offers the storage blocks' handlers (the same on every side) and the portable stores' fluid handlers. */
public final class StorageCapabilities {
    private StorageCapabilities() {
    }

    private static void registerProviders(RegisterCapabilitiesEvent event) {
        // The side is ignored: every face gives the group handler, so any member of a reservoir
        // group reaches the whole group.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntityTypes.RESERVOIR.get(),
                (reservoir, side) -> reservoir.getFluidHandler());
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntityTypes.ITEM_RESERVOIR.get(),
                (reservoir, side) -> reservoir.getItemHandler());
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntityTypes.FLUID_TANK.get(),
                FluidTankBlockEntity::getFluidHandler);
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntityTypes.PRESSURIZED_CYLINDER.get(),
                PressurizedCylinderBlockEntity::getFluidHandler);
        event.registerBlockEntity(Capabilities.Energy.BLOCK, ModBlockEntityTypes.ENERGY_CELL.get(),
                EnergyCellBlockEntity::getEnergyHandler);
        event.registerBlockEntity(ModCapabilities.HEAT, ModBlockEntityTypes.HEAT_CELL.get(),
                HeatCellBlockEntity::getHeatHandler);
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntityTypes.VAULT.get(),
                VaultBlockEntity::getItemHandler);
        // Each item in PORTABLES gets a fluid handler built from its stack and access; the cast
        // requires every such item to be a PortableStorageItem.
        ModItems.PORTABLES.forEach(item -> event.registerItem(Capabilities.Fluid.ITEM,
                (stack, access) -> ((PortableStorageItem) stack.getItem()).fluidHandler(access), item.get()));
    }

    public static void register(IEventBus modEventBus) {
        // Must be called with the mod event bus before capability registration fires, or none of
        // these providers are added.
        modEventBus.addListener(RegisterCapabilitiesEvent.class, StorageCapabilities::registerProviders);
    }
}
