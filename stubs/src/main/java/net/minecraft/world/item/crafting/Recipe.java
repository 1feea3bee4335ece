// Stand-in for Minecraft's Recipe: a recipe that matches an input and makes a result.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A recipe: its data form is a map with a {@code type} naming its serializer. */
public interface Recipe<T extends RecipeInput> {
    Codec<Recipe<?>> CODEC = BuiltInRegistries.RECIPE_SERIALIZER.byNameCodec()
            .dispatch(Recipe::getSerializer, RecipeSerializer::codec);

    boolean matches(T input, Level level);

    ItemStack assemble(T input);

    RecipeSerializer<? extends Recipe<T>> getSerializer();

    RecipeType<? extends Recipe<T>> getType();

    default boolean isSpecial() {
        return false;
    }

    default boolean showNotification() {
        return true;
    }

    default String group() {
        return "";
    }

    PlacementInfo placementInfo();

    RecipeBookCategory recipeBookCategory();

    /** The fields every recipe's data shares. */
    record CommonInfo(boolean showNotification) {
        public static final MapCodec<CommonInfo> MAP_CODEC = Codec.BOOL.optionalFieldOf("show_notification", true)
                .xmap(CommonInfo::new, CommonInfo::showNotification);
        public static final StreamCodec<RegistryFriendlyByteBuf, CommonInfo> STREAM_CODEC =
                ByteBufCodecs.BOOL.<RegistryFriendlyByteBuf>cast().map(CommonInfo::new, CommonInfo::showNotification);
    }
}
