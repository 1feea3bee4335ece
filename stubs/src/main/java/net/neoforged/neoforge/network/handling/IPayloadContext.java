// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about the payload's arrival.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** The context of a received payload: the player it concerns. */
public interface IPayloadContext {
    /** The sending player on the server, the receiving player on the client. */
    Player player();

    /** Runs the work on the main thread (at once here: the host has one thread). */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
