// Stand-in for RenderPearl's ColorTargetState: how a pipeline writes its colour target.
package com.mojang.renderpearl.api.pipeline;

/** Blending and write mask of a colour target. */
public record ColorTargetState(boolean blend, int writeMask) {
    public static final ColorTargetState DEFAULT = new ColorTargetState(false, 0xF);
}
