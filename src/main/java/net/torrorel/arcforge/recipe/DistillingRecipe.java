/*
 * Describes a distillation recipe keyed by its feed fluid. outputs turns the recipe's cuts into mB
 * per bucket of feed for a given column height and strip value. matches compares only the feed
 * fluid's kind, and assemble gives no item, so the fluid yields come only from calling outputs.
 * Each Cut holds a product's base amount, the height it starts at, its growth per level, and its
 * strip bonus.
 */
package net.torrorel.arcforge.recipe;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.torrorel.arcforge.registry.ModRecipes;

/** The Distillation Array's cuts of a feed, per bucket, by column height and steam stripping. */
public record DistillingRecipe(Fluid input, List<Cut> cuts) implements Recipe<RefiningRecipe.Input> {
    /**
     * "cuts" must hold 1 to 16 entries, and an unknown fluid id fails to decode.
     */
    public static final MapCodec<DistillingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BuiltInRegistries.FLUID.byNameCodec().fieldOf("input").forGetter(DistillingRecipe::input),
            Cut.CODEC.listOf(1, 16).fieldOf("cuts").forGetter(DistillingRecipe::cuts)
    ).apply(i, DistillingRecipe::new));
    /**
     * list(16) caps the cuts on the wire at 16, as the JSON codec does.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DistillingRecipe> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.registry(Registries.FLUID), DistillingRecipe::input,
            Cut.STREAM_CODEC.apply(ByteBufCodecs.list(16)), DistillingRecipe::cuts,
            DistillingRecipe::new);

    /** The mB of each cut from a bucket of feed, for a column {@code height} high stripped by {@code strip} (0 to 1). */
    public Map<Fluid, Integer> outputs(int height, float strip) {
        // LinkedHashMap keeps fluids in the order of their first cut, so callers iterate in recipe
        // order.
        Map<Fluid, Integer> outputs = new LinkedHashMap<>();
        for (Cut cut : cuts) {
            // A cut whose minHeight is above the column is skipped entirely.
            if (height >= cut.minHeight()) {
                // For example, amount 100, minHeight 3, perLevel 20 and strip 50, at height 5 with
                // strip 0.5, gives 100 + 20·2 + round(25) = 165. A negative perLevel or strip can
                // lower the total.
                int amount = cut.amount() + cut.perLevel() * (height - cut.minHeight()) + Math.round(strip * cut.strip());
                // A total of zero or less is dropped rather than stored. Two cuts of the same
                // fluid add up, so 165 and 35 give 200.
                if (amount > 0) outputs.merge(cut.fluid(), amount, Integer::sum);
            }
        }
        return outputs;
    }

    @Override
    public boolean matches(RefiningRecipe.Input input, Level level) {
        // Only the fluid kind is compared, so any amount of the feed matches.
        return input.fluid().is(this.input);
    }

    /**
     * No item is made, because the products are the fluids from outputs.
     */
    @Override public ItemStack assemble(RefiningRecipe.Input input) { return ItemStack.EMPTY; }
    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    @Override public RecipeSerializer<DistillingRecipe> getSerializer() { return ModRecipes.DISTILLING_SERIALIZER.get(); }
    @Override public RecipeType<DistillingRecipe> getType() { return ModRecipes.DISTILLING.get(); }
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }

    /**
     * One cut: {@code amount} mB from a column {@code min_height} high, {@code per_level} more for each level
     * above, and {@code strip} mB more (or less) when fully stripped.
     */
    public record Cut(Fluid fluid, int amount, int minHeight, int perLevel, int strip) {
        /**
         * "amount" must be positive and "min_height" non-negative. "per_level" and "strip" take
         * any int, negative included, and all three default to 0.
         */
        public static final Codec<Cut> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.FLUID.byNameCodec().fieldOf("fluid").forGetter(Cut::fluid),
                ExtraCodecs.POSITIVE_INT.fieldOf("amount").forGetter(Cut::amount),
                ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("min_height", 0).forGetter(Cut::minHeight),
                Codec.INT.optionalFieldOf("per_level", 0).forGetter(Cut::perLevel),
                Codec.INT.optionalFieldOf("strip", 0).forGetter(Cut::strip)
        ).apply(i, Cut::new));
        /**
         * VAR_INT sends each number as it is, because ranges are checked only when the JSON is
         * decoded.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Cut> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.registry(Registries.FLUID), Cut::fluid,
                ByteBufCodecs.VAR_INT, Cut::amount,
                ByteBufCodecs.VAR_INT, Cut::minHeight,
                ByteBufCodecs.VAR_INT, Cut::perLevel,
                ByteBufCodecs.VAR_INT, Cut::strip,
                Cut::new);
    }
}
