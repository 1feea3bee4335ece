/*
 * Defines a sided heat capability and, once register has added its listener to the mod event bus,
 * attaches providers to the wired machine link block entity type when RegisterCapabilitiesEvent
 * fires. For each of the item, fluid, energy and heat capabilities, the provider passes the
 * capability itself and the queried side to the link's handler method, so one method on the link
 * answers all four lookups.
 */
package net.torrorel.arcforge.registry;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.torrorel.arcforge.heat.HeatHandler;

import org.jspecify.annotations.Nullable;

/** The mod's own capabilities, and the providers of its block entities. */
public final class ModCapabilities {
    /**
     * The context is a nullable Direction, so a lookup may pass null for a query that is not tied
     * to one side; arcforge:heat is the identifier other code uses to reach this capability.
     */
    public static final BlockCapability<HeatHandler, @Nullable Direction> HEAT =
            BlockCapability.createSided(Identifier.fromNamespaceAndPath("arcforge", "heat"), HeatHandler.class);

    private ModCapabilities() {
    }

    /**
     * Each registration repeats the same shape, so a new capability for the link needs both a line
     * here and support in the link's handler method.
     */
    private static void registerProviders(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntityTypes.WIRED_MACHINE_LINK.get(),
                (link, side) -> link.handler(Capabilities.Item.BLOCK, side));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntityTypes.WIRED_MACHINE_LINK.get(),
                (link, side) -> link.handler(Capabilities.Fluid.BLOCK, side));
        event.registerBlockEntity(Capabilities.Energy.BLOCK, ModBlockEntityTypes.WIRED_MACHINE_LINK.get(),
                (link, side) -> link.handler(Capabilities.Energy.BLOCK, side));
        event.registerBlockEntity(HEAT, ModBlockEntityTypes.WIRED_MACHINE_LINK.get(),
                (link, side) -> link.handler(HEAT, side));
    }

    /**
     * Only adds the listener; it must run before the capability event fires, or no providers are
     * attached.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(RegisterCapabilitiesEvent.class, ModCapabilities::registerProviders);
    }
}
