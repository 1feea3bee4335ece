// Stand-in for Minecraft's Packet: a message to a packet listener (kept in memory; there is no wire).
package net.minecraft.network.protocol;

/** A message for a listener of type {@code T}. */
public interface Packet<T> {
}
