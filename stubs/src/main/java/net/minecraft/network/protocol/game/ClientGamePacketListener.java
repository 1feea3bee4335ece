// Stand-in for Minecraft's ClientGamePacketListener: the client side that receives game packets.
package net.minecraft.network.protocol.game;

/** Receives game packets on the client. */
public interface ClientGamePacketListener {
}
