// Stand-in for Minecraft's RecipeSerializer: a recipe kind's data and network codecs.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** Reads a recipe from data ({@link #codec()}) and the network ({@link #streamCodec()}). */
public interface RecipeSerializer<T extends Recipe<?>> {
    /**
     * Only crafting_shaped and smelting are registered, so recipe data of any other vanilla type
     * fails to parse here; Minecraft registers its other kinds too.
     */
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", ShapedRecipe.MAP_CODEC,
            ShapedRecipe.STREAM_CODEC);
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting", SmeltingRecipe.MAP_CODEC,
            SmeltingRecipe.STREAM_CODEC);

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name, MapCodec<T> codec,
            StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace(name),
                new RecipeSerializer<T>() {
                    @Override
                    public MapCodec<T> codec() {
                        return codec;
                    }

                    @Override
                    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
                        return streamCodec;
                    }
                });
    }
}
