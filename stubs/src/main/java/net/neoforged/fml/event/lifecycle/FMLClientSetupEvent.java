// Stand-in for FML's FMLClientSetupEvent: the client-only setup step.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus when started as a client, after common setup. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
    /** Runs the work at once (the stand-in loader is single-threaded). */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
