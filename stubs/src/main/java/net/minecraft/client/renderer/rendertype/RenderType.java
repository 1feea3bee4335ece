// Stand-in for Minecraft's RenderType: a pipeline, a vertex format and a texture, prepared for drawing.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.systems.ScissorState;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A way to draw geometry: pipeline, vertex format and an optional texture. Compared by identity. */
public final class RenderType {
    private final String name;
    private final RenderPipeline pipeline;
    private final VertexFormat format;
    private final @Nullable Identifier texture;

    private RenderType(String name, RenderPipeline pipeline, VertexFormat format, @Nullable Identifier texture) {
        this.name = name;
        this.pipeline = pipeline;
        this.format = format;
        this.texture = texture;
    }

    /** A new render type; keep and reuse it, equality is identity. */
    public static RenderType create(String name, RenderPipeline pipeline, VertexFormat format, @Nullable Identifier texture) {
        return new RenderType(name, pipeline, format, texture);
    }

    public String name() {
        return name;
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    public VertexFormat format() {
        return format;
    }

    public PreparedRenderType prepare() {
        return new PreparedRenderType(name, pipeline, null, null, ScissorState.NONE,
                texture != null ? Map.of("Sampler0", texture) : Map.of());
    }

    @Override
    public String toString() {
        return name + (texture != null ? "[" + texture + "]" : "");
    }
}
