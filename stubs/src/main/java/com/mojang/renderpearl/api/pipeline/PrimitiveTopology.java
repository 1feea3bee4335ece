// Stand-in for RenderPearl's PrimitiveTopology: how vertices form primitives, and the index counts that takes.
package com.mojang.renderpearl.api.pipeline;

/** The primitive shapes; quads are drawn as two triangles each. */
public enum PrimitiveTopology {
    LINES,
    TRIANGLES,
    TRIANGLE_STRIP,
    QUADS;

    /** Indices needed to draw {@code vertices} sequential vertices: six per four for quads. */
    public int indexCount(int vertices) {
        return this == QUADS ? vertices / 4 * 6 : vertices;
    }
}
