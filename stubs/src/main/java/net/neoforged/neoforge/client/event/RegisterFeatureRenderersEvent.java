// Stand-in for NeoForge's RegisterFeatureRenderersEvent: mod-bus registration of feature renderers by type.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Registers the renderer that draws each feature type's submit nodes. */
public class RegisterFeatureRenderersEvent extends Event implements IModBusEvent {
    private final Map<FeatureRendererType<?>, FeatureRenderer<?>> renderers = new LinkedHashMap<>();

    public RegisterFeatureRenderersEvent() {}

    public <T extends SubmitNode> void register(FeatureRendererType<T> type, FeatureRenderer<T> renderer) {
        if (renderers.putIfAbsent(type, renderer) != null) {
            throw new IllegalStateException("Duplicate feature renderer for " + type);
        }
    }

    /** The renderers registered so far. */
    public Map<FeatureRendererType<?>, FeatureRenderer<?>> getRenderers() {
        return renderers;
    }
}
