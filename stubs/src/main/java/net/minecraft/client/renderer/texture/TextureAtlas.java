// Stand-in for Minecraft's TextureAtlas: a sprite sheet; sprites are laid out on a grid as they are first asked for.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/**
 * A texture atlas. No image is read: each sprite asked for gets the next cell of a 64×64 grid, so every
 * sprite has distinct, stable UV bounds.
 */
public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private static final int GRID = 64;
    private static final Map<Identifier, TextureAtlas> ATLASES = new ConcurrentHashMap<>();

    private final Identifier location;
    private final Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    /** The atlas at a location, made on first use. */
    public static TextureAtlas get(Identifier location) {
        return ATLASES.computeIfAbsent(location, TextureAtlas::new);
    }

    public Identifier location() {
        return location;
    }

    public synchronized TextureAtlasSprite getSprite(Identifier name) {
        return sprites.computeIfAbsent(name, id -> {
            int index = sprites.size();
            float cell = 1.0F / GRID;
            float u0 = (index % GRID) * cell;
            float v0 = (index / GRID % GRID) * cell;
            return new TextureAtlasSprite(location, id, u0, u0 + cell, v0, v0 + cell);
        });
    }
}
