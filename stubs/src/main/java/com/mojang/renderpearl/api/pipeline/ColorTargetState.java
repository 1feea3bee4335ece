// Stand-in for RenderPearl's ColorTargetState: how a pipeline writes its colour target.
package com.mojang.renderpearl.api.pipeline;

import org.jspecify.annotations.Nullable;

/** Blending (null for none) and write mask of a colour target. */
public record ColorTargetState(@Nullable BlendFunction blend, int writeMask) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(null, 0xF);

    public ColorTargetState(BlendFunction blend) {
        this(blend, 0xF);
    }
}
