// Stand-in for Minecraft's RenderPipelines: the vanilla pipelines and snippets the mod names.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** Vanilla render pipelines. */
public final class RenderPipelines {
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = new RenderPipeline.Snippet();
    /**
     * These pipelines carry only a location here, with no shaders or vertex format, unlike the
     * game's.
     */
    public static final RenderPipeline ENTITY_SOLID = of("entity_solid");
    public static final RenderPipeline ENTITY_CUTOUT = of("entity_cutout");
    public static final RenderPipeline ENTITY_TRANSLUCENT = of("entity_translucent");
    public static final RenderPipeline EYES = of("eyes");
    public static final RenderPipeline GUI_TEXTURED = of("gui_textured");

    private RenderPipelines() {}

    private static RenderPipeline of(String name) {
        return RenderPipeline.builder().withLocation(Identifier.withDefaultNamespace("pipeline/" + name)).build();
    }
}
