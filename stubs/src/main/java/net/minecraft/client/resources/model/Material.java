// Stand-in for Minecraft's Material: a texture on an atlas, resolvable to its sprite.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/** An atlas location plus a texture id. */
public record Material(Identifier atlasLocation, Identifier texture) {
    public TextureAtlasSprite sprite() {
        return TextureAtlas.get(atlasLocation).getSprite(texture);
    }
}
