// Stand-in for FML's FMLClientSetupEvent: the client-only setup step.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus when started as a client, after common setup. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
