package net.torrorel.arcforge.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/** The mod's own render types: translucent fluid and vapour volumes, drawn from both sides. */
@EventBusSubscriber(modid = "arcforge", value = Dist.CLIENT)
public final class ArcforgeRenderTypes {

    /** The translucent entity pipeline with culling off, since callers drop back faces themselves. */
    private static final RenderPipeline VOLUME = RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("arcforge", "pipeline/volume_translucent"))
            .withCull(false)
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .build();

    /** One render type per atlas; render types compare by identity. */
    private static final Map<Identifier, RenderType> VOLUMES = new HashMap<>();

    private ArcforgeRenderTypes() {
    }

    /** A translucent volume textured from the given atlas. */
    public static synchronized RenderType volumeTranslucent(Identifier atlas) {
        return VOLUMES.computeIfAbsent(atlas,
                a -> RenderType.create("arcforge_volume_translucent", VOLUME, DefaultVertexFormat.NEW_ENTITY, a));
    }

    @SubscribeEvent
    static void registerPipelines(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(VOLUME);
    }
}
