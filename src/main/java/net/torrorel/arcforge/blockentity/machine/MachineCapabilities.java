/*
 * Hooks into the capability registration event on the mod bus and binds handler getters to block
 * entity types. Each pairing decides which of the item, fluid, energy and heat capabilities a
 * machine answers. Getters that take a side let the machine's side configuration choose per face.
 * Lambdas that ignore the side return the same handler for every face and for no side. `register`
 * must run before the event fires, or none of these providers exist.
 */
package net.torrorel.arcforge.blockentity.machine;

import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModCapabilities;

/** Offers the single-block machines' (and the nuclear block entities') item, fluid, energy and heat handlers per side. */
public final class MachineCapabilities {
    /**
     * Holds only static members and is never instantiated.
     */
    private MachineCapabilities() {
    }

    private static void registerProviders(RegisterCapabilitiesEvent event) {
        // The six refining types are registered for all four capabilities through the shared
        // refining methods. Each type's block entity must therefore be a
        // `RefiningMachineBlockEntity`.
        for (var type : List.of(ModBlockEntityTypes.CATALYTIC_REFORMER, ModBlockEntityTypes.COKER,
                ModBlockEntityTypes.LUBRICANT_BLENDER, ModBlockEntityTypes.HYDROTREATER,
                ModBlockEntityTypes.SULFUR_RECOVERY_UNIT, ModBlockEntityTypes.STEAM_METHANE_REFORMER)) {
            event.registerBlockEntity(Capabilities.Item.BLOCK, type.get(), RefiningMachineBlockEntity::getItemHandler);
            event.registerBlockEntity(Capabilities.Fluid.BLOCK, type.get(), RefiningMachineBlockEntity::getFluidHandler);
            event.registerBlockEntity(Capabilities.Energy.BLOCK, type.get(), RefiningMachineBlockEntity::getEnergyHandler);
            event.registerBlockEntity(ModCapabilities.HEAT, type.get(), RefiningMachineBlockEntity::getHeatHandler);
        }
        // The waste compactor and the arc crusher offer only item and energy handlers.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntityTypes.WASTE_COMPACTOR.get(),
                WasteCompactorBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.Energy.BLOCK, ModBlockEntityTypes.WASTE_COMPACTOR.get(),
                WasteCompactorBlockEntity::getEnergyHandler);
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntityTypes.ARC_CRUSHER.get(),
                ArcCrusherBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.Energy.BLOCK, ModBlockEntityTypes.ARC_CRUSHER.get(),
                ArcCrusherBlockEntity::getEnergyHandler);
        // The firebox offers items and heat but no fluid or energy. Its heat getter returns the
        // outlet only on HEAT faces.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntityTypes.FIREBOX.get(),
                FireboxBlockEntity::getItemHandler);
        event.registerBlockEntity(ModCapabilities.HEAT, ModBlockEntityTypes.FIREBOX.get(),
                FireboxBlockEntity::getHeatHandler);
        // The vitrification plant offers item, fluid and energy handlers, each chosen per face by
        // its side modes.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntityTypes.VITRIFICATION_PLANT.get(),
                VitrificationPlantBlockEntity::getItemHandler);
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntityTypes.VITRIFICATION_PLANT.get(),
                VitrificationPlantBlockEntity::getFluidHandler);
        event.registerBlockEntity(Capabilities.Energy.BLOCK, ModBlockEntityTypes.VITRIFICATION_PLANT.get(),
                VitrificationPlantBlockEntity::getEnergyHandler);
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntityTypes.FLARE_STACK.get(),
                FlareStackBlockEntity::getFluidHandler);
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntityTypes.GAS_WELLHEAD.get(),
                GasWellheadBlockEntity::getFluidHandler);
        // From here on, the side argument is ignored. Each of these blocks returns one handler
        // regardless of face.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntityTypes.DECONTAMINATION_SHOWER.get(),
                (shower, side) -> shower.getFluidHandler());
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntityTypes.ECCS_ACCUMULATOR.get(),
                (accumulator, side) -> accumulator.getFluidHandler());
        event.registerBlockEntity(Capabilities.Energy.BLOCK, ModBlockEntityTypes.ECCS_PUMP.get(),
                (pump, side) -> pump.getEnergyHandler());
        event.registerBlockEntity(Capabilities.Energy.BLOCK, ModBlockEntityTypes.FREEZE_PLUG.get(),
                (plug, side) -> plug.getEnergyHandler());
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntityTypes.DRAIN_TANK.get(),
                (tank, side) -> tank.getFluidHandler());
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntityTypes.SALT_PROCESSING_UNIT.get(),
                (unit, side) -> unit.getFluidHandler());
        event.registerBlockEntity(Capabilities.Energy.BLOCK, ModBlockEntityTypes.SALT_PROCESSING_UNIT.get(),
                (unit, side) -> unit.getEnergyHandler());
    }

    public static void register(IEventBus modEventBus) {
        // Adds the listener only. The providers are registered when the event is posted.
        modEventBus.addListener(RegisterCapabilitiesEvent.class, MachineCapabilities::registerProviders);
    }
}
