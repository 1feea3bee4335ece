// Stand-in for Minecraft's TextureAtlas: a sprite sheet; each sprite gets the next cell of a 64×64 grid when first asked for.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/** A texture atlas; no image is read, sprites get distinct, stable UV cells. */
public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private static final Map<Identifier, TextureAtlas> ATLASES = new ConcurrentHashMap<>();

    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    private TextureAtlas(Identifier location) {
        this.location = location;
    }

    public static TextureAtlas get(Identifier location) {
        return ATLASES.computeIfAbsent(location, TextureAtlas::new);
    }

    public synchronized TextureAtlasSprite getSprite(Identifier name) {
        TextureAtlasSprite sprite = sprites.get(name);
        if (sprite == null) {
            int index = sprites.size();
            float cell = 1.0F / 64;
            float u0 = index % 64 * cell;
            float v0 = index / 64 % 64 * cell;
            sprite = new TextureAtlasSprite(location, name, u0, u0 + cell, v0, v0 + cell);
            sprites.put(name, sprite);
        }
        return sprite;
    }
}
