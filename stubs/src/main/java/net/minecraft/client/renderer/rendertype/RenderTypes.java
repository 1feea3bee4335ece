// Stand-in for Minecraft's RenderTypes: the vanilla entity render types per texture, memoised.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Factories for the vanilla render types; the same texture gives the same instance. */
public final class RenderTypes {
    private static final Map<String, RenderType> CACHE = new HashMap<>();

    private RenderTypes() {}

    private static RenderType of(String name, RenderPipeline pipeline, Identifier texture) {
        return CACHE.computeIfAbsent(name + "|" + texture,
                key -> RenderType.create(name, pipeline, DefaultVertexFormat.NEW_ENTITY, texture));
    }

    public static RenderType entitySolid(Identifier texture) {
        return of("entity_solid", RenderPipelines.ENTITY_SOLID, texture);
    }

    public static RenderType entityCutout(Identifier texture) {
        return of("entity_cutout", RenderPipelines.ENTITY_CUTOUT, texture);
    }

    public static RenderType entityTranslucentCull(Identifier texture) {
        return of("entity_translucent_cull", RenderPipelines.ENTITY_TRANSLUCENT, texture);
    }

    public static RenderType eyes(Identifier texture) {
        return of("eyes", RenderPipelines.EYES, texture);
    }
}
