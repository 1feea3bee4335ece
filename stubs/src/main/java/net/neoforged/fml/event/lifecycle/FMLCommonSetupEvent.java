// Stand-in for FML's FMLCommonSetupEvent: the common setup step after registration.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus on both sides once registries are filled. */
public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    /** Runs the work at once (the stand-in loader is single-threaded). */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
