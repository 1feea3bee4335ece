// Stand-in for RenderPearl's RenderPipeline: a render pipeline built from snippets; only its location is kept.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A render pipeline; nothing compiles shaders here, so it is known by its location. */
public final class RenderPipeline {
    private final Identifier location;

    private RenderPipeline(Identifier location) {
        this.location = location;
    }

    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    @Override
    public String toString() {
        return location.toString();
    }

    /** A reusable partial pipeline description. */
    public record Snippet() {}

    /** Collects the pipeline's parts; every method returns this builder. */
    public static final class Builder {
        private @Nullable Identifier location;

        private Builder() {}

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            return this;
        }

        public Builder withShaderDefine(String name) {
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("Render pipeline needs a location");
            }
            return new RenderPipeline(location);
        }
    }
}
