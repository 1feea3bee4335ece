// Stand-in for Blaze3D's DefaultVertexFormat: the vertex layouts the render types use.
package com.mojang.blaze3d.vertex;

/** The standard vertex layouts. */
public final class DefaultVertexFormat {
    /** Position, colour, uv, overlay, light, normal: 36 bytes. */
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY", 36);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("POSITION_TEX_COLOR", 24);
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR", 16);

    private DefaultVertexFormat() {}
}
