// Stand-in for Minecraft's BakedQuad: one baked, textured quad of a block model.
package net.minecraft.client.resources.model.geometry;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector2fc;
import org.joml.Vector3fc;

/** Four corners (position and atlas uv), the face direction, tint index, sprite and material flags. */
public record BakedQuad(List<Vector3fc> positions, List<Vector2fc> uvs, Direction direction, int tintIndex,
        TextureAtlasSprite sprite, @MaterialFlags int materialFlags) {
    /** The quad has pixels with partial alpha. */
    public static final int FLAG_TRANSLUCENT = 1;
    /** The quad has fully transparent pixels. */
    public static final int FLAG_CUTOUT = 2;
    /** The quad's sprite is animated. */
    public static final int FLAG_ANIMATED = 4;

    /** Marks an int holding {@code FLAG_*} bits. */
    @Documented
    @Retention(RetentionPolicy.CLASS)
    public @interface MaterialFlags {}
}
