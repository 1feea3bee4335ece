/*
 * Defines a recipe that turns one item, tested by a single ingredient, into an ordered list of
 * outputs, each carrying its own chance. The data codec demands one to eight outputs and chances
 * within 0 to 1, with 1 when a chance is omitted. The network codec mirrors the same fields.
 * assemble returns only the first output's stack, whatever its chance.
 */
package net.torrorel.arcforge.recipe;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.registry.ModRecipes;

/** Sifts one item into several outputs, each with its own chance. */
public record SiftingRecipe(Ingredient ingredient, List<Output> outputs) implements Recipe<SingleRecipeInput> {
    /**
     * The list is limited to 1 to 8 entries on decode, which keeps getFirst in assemble from
     * meeting an empty list for recipes loaded from data.
     */
    public static final MapCodec<SiftingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(SiftingRecipe::ingredient),
            Output.CODEC.listOf(1, 8).fieldOf("outputs").forGetter(SiftingRecipe::outputs)
    ).apply(i, SiftingRecipe::new));
    /**
     * The network list caps at eight entries, the same maximum as the data codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SiftingRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, SiftingRecipe::ingredient,
            Output.STREAM_CODEC.apply(ByteBufCodecs.list(8)), SiftingRecipe::outputs,
            SiftingRecipe::new);

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the single slot's item is tested by the ingredient; matching does not look at the
        // output list.
        return ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // Returns a new stack of the first output only, so a recipe whose first output has chance
        // 0.5 still reports that item here.
        return outputs.getFirst().item().create();
    }

    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    @Override public RecipeSerializer<SiftingRecipe> getSerializer() { return ModRecipes.SIFTING_SERIALIZER.get(); }
    @Override public RecipeType<SiftingRecipe> getType() { return ModRecipes.SIFTING.get(); }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }

    /** One output and the chance, 0 to 1, that a sifting gives it. */
    public record Output(ItemStackTemplate item, float chance) {
        /**
         * A missing chance reads as 1, so an output written with just an item is treated as
         * certain; a value below 0 or above 1 fails to decode.
         */
        public static final Codec<Output> CODEC = RecordCodecBuilder.create(i -> i.group(
                ItemStackTemplate.CODEC.fieldOf("item").forGetter(Output::item),
                Codec.floatRange(0F, 1F).optionalFieldOf("chance", 1F).forGetter(Output::chance)
        ).apply(i, Output::new));
        /**
         * The network form sends the chance as a plain float, in the same field order as the
         * constructor.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Output> STREAM_CODEC = StreamCodec.composite(
                ItemStackTemplate.STREAM_CODEC, Output::item,
                ByteBufCodecs.FLOAT, Output::chance,
                Output::new);
    }
}
