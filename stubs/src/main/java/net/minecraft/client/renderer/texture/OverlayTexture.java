// Stand-in for Minecraft's OverlayTexture: packed overlay coordinates (hurt flash / white overlay).
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates. */
public final class OverlayTexture {
    /** No overlay: u 0, v 10. */
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {}

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
