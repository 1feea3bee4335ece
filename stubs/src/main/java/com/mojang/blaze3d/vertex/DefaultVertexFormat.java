// Stand-in for Blaze3D's DefaultVertexFormat: the vertex layouts the render types use.
package com.mojang.blaze3d.vertex;

/** The standard vertex layouts. */
public final class DefaultVertexFormat {
    /** Position, colour, uv, overlay, light, normal. */
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY", 36);

    private DefaultVertexFormat() {}
}
