// Stand-in for RenderPearl's RenderPipeline: an immutable description of shaders and state, built from snippets.
package com.mojang.renderpearl.api.pipeline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A render pipeline: location, shaders, defines, bind groups, culling and colour target. */
public final class RenderPipeline {
    private final Identifier location;
    private final @Nullable Identifier vertexShader;
    private final @Nullable Identifier fragmentShader;
    private final Map<String, Float> shaderDefines;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final boolean cull;
    private final ColorTargetState colorTargetState;

    private RenderPipeline(Builder b) {
        if (b.location == null) {
            throw new IllegalStateException("Render pipeline needs a location");
        }
        this.location = b.location;
        this.vertexShader = b.vertexShader;
        this.fragmentShader = b.fragmentShader;
        this.shaderDefines = Map.copyOf(b.shaderDefines);
        this.bindGroupLayouts = List.copyOf(b.bindGroupLayouts);
        this.cull = b.cull;
        this.colorTargetState = b.colorTargetState;
    }

    /** A builder starting from the given snippets, later ones overriding earlier ones. */
    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            snippet.applyTo(builder);
        }
        return builder;
    }

    public Identifier getLocation() {
        return location;
    }

    public @Nullable Identifier getVertexShader() {
        return vertexShader;
    }

    public @Nullable Identifier getFragmentShader() {
        return fragmentShader;
    }

    /** Defines with a value; flag defines map to NaN. */
    public Map<String, Float> getShaderDefines() {
        return shaderDefines;
    }

    public List<BindGroupLayout> getBindGroupLayouts() {
        return bindGroupLayouts;
    }

    public boolean isCull() {
        return cull;
    }

    public ColorTargetState getColorTargetState() {
        return colorTargetState;
    }

    @Override
    public String toString() {
        return location.toString();
    }

    /** A reusable partial pipeline description. */
    public record Snippet(@Nullable Identifier vertexShader, @Nullable Identifier fragmentShader,
            Map<String, Float> shaderDefines, List<BindGroupLayout> bindGroupLayouts) {
        void applyTo(Builder builder) {
            if (vertexShader != null) builder.vertexShader = vertexShader;
            if (fragmentShader != null) builder.fragmentShader = fragmentShader;
            builder.shaderDefines.putAll(shaderDefines);
            builder.bindGroupLayouts.addAll(bindGroupLayouts);
        }
    }

    /** Collects the pipeline's parts; every method returns this builder. */
    public static final class Builder {
        private @Nullable Identifier location;
        private @Nullable Identifier vertexShader;
        private @Nullable Identifier fragmentShader;
        private final Map<String, Float> shaderDefines = new LinkedHashMap<>();
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private boolean cull = true;
        private ColorTargetState colorTargetState = ColorTargetState.DEFAULT;

        private Builder() {}

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            shaderDefines.put(name, value);
            return this;
        }

        public Builder withShaderDefine(String name) {
            shaderDefines.put(name, Float.NaN);
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(this);
        }

        /** This builder's state as a snippet. */
        public Snippet buildSnippet() {
            return new Snippet(vertexShader, fragmentShader, Map.copyOf(shaderDefines), List.copyOf(bindGroupLayouts));
        }
    }
}
