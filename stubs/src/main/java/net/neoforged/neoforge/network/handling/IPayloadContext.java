// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about the payload's arrival.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** The context of a received payload. */
public interface IPayloadContext {
    /** The sending player on the server, the receiving player on the client. */
    Player player();
}
