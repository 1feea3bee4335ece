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
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped",
            new Simple<>(ShapedRecipe.MAP_CODEC, ShapedRecipe.STREAM_CODEC));
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting",
            new Simple<>(SmeltingRecipe.MAP_CODEC, SmeltingRecipe.STREAM_CODEC));

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();

    /** A serializer made of the two codecs. */
    record Simple<T extends Recipe<?>>(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec)
            implements RecipeSerializer<T> {
    }

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name, RecipeSerializer<T> serializer) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Identifier.withDefaultNamespace(name), serializer);
    }
}
