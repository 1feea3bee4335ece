// Stand-in for FML's FMLCommonSetupEvent: the common setup step after registration.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus on both sides once registries are filled. */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
