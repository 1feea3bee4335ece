// Stand-in for Minecraft's RenderPipelines: the vanilla pipelines and snippets the mod names.
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** Vanilla render pipelines. */
public final class RenderPipelines {
    /** The common entity setup: entity shaders and the texture sampler. */
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = RenderPipeline.builder()
            .withVertexShader(Identifier.withDefaultNamespace("core/entity"))
            .withFragmentShader(Identifier.withDefaultNamespace("core/entity"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .buildSnippet();

    public static final RenderPipeline ENTITY_SOLID = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_solid")).build();
    public static final RenderPipeline ENTITY_CUTOUT = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_cutout"))
            .withShaderDefine("ALPHA_CUTOUT", 0.1F).build();
    public static final RenderPipeline ENTITY_TRANSLUCENT = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_translucent")).build();
    public static final RenderPipeline EYES = RenderPipeline.builder(ENTITY_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/eyes")).build();
    public static final RenderPipeline GUI_TEXTURED = RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui_textured"))
            .withVertexShader(Identifier.withDefaultNamespace("core/position_tex_color"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0).build();
    public static final RenderPipeline GUI = RenderPipeline.builder()
            .withLocation(Identifier.withDefaultNamespace("pipeline/gui"))
            .withVertexShader(Identifier.withDefaultNamespace("core/position_color")).build();

    private RenderPipelines() {}
}
