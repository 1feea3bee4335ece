package net.torrorel.arcforge.client.renderer.blockentity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Sprite lookup shared by the structure renderers. */
public final class SteamBoilerArrayRenderer {

    private SteamBoilerArrayRenderer() {
    }

    /** A sprite of the block atlas, or null while no client is there to ask. */
    public static @Nullable TextureAtlasSprite sprite(Identifier id) {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft == null ? null : minecraft.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(id);
    }
}
