// Stand-in for NeoForge's RegisterRenderPipelinesEvent: mod-bus registration of custom render pipelines.
package net.neoforged.neoforge.client.event;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Registers pipelines so they are compiled with the vanilla ones. */
public class RegisterRenderPipelinesEvent extends Event implements IModBusEvent {
    private final List<RenderPipeline> pipelines = new ArrayList<>();

    public RegisterRenderPipelinesEvent() {}

    public void registerPipeline(RenderPipeline pipeline) {
        pipelines.add(pipeline);
    }

    /** The pipelines registered so far. */
    public List<RenderPipeline> getPipelines() {
        return pipelines;
    }
}
