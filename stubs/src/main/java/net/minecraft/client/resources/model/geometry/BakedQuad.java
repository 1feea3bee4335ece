// Stand-in for Minecraft's BakedQuad: one baked, textured quad of a block model.
package net.minecraft.client.resources.model.geometry;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

import org.joml.Vector2fc;
import org.joml.Vector3fc;

/** Four corners (position and atlas uv), face direction, tint index, sprite and material flags. */
public record BakedQuad(List<Vector3fc> positions, List<Vector2fc> uvs, Direction direction, int tintIndex,
        TextureAtlasSprite sprite, @MaterialFlags int materialFlags) {
    /** Marks an int holding material flag bits. */
    public @interface MaterialFlags {}
}
