// Stand-in for FML's IModBusEvent: marker for events posted on a mod's own bus.
package net.neoforged.fml.event;

/** Marks an event posted on the mod bus rather than on the game bus. */
public interface IModBusEvent {
}
