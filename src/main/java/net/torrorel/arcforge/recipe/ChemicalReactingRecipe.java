/*
 * Describes a chemical reactor recipe and how it matches. matches gathers the non-empty held items
 * and fluids from ChemicalReactorInput. It then asks consumesAll whether each wanted input can be
 * paired with its own held entry, and assign finds that pairing by a backtracking search. Anything
 * held that no input uses blocks the match. FluidInput is also used by the electrolyzer recipe.
 */
package net.torrorel.arcforge.recipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;

import com.mojang.datafixers.util.Either;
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
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStackTemplate;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.registry.ModRecipes;

/**
 * A chemical reactor recipe: up to two item inputs and three fluid inputs make an item, a fluid, or both.
 * Each input must be met by one held stack or fluid with at least its count or amount.
 */
public record ChemicalReactingRecipe(List<ItemInput> items, List<FluidInput> fluids,
        Optional<ItemStackTemplate> itemOutput, Optional<FluidStackTemplate> fluidOutput, int time)
        implements Recipe<ChemicalReactorInput> {
    /**
     * This is the time used when the JSON leaves out "time".
     */
    public static final int DEFAULT_TIME = 100;

    /**
     * listOf caps item inputs at two and fluid inputs at three, and missing lists decode as empty.
     * Both results are optional, so a recipe can load with neither result.
     */
    public static final MapCodec<ChemicalReactingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ItemInput.CODEC.listOf(0, 2).optionalFieldOf("items", List.of()).forGetter(ChemicalReactingRecipe::items),
            FluidInput.CODEC.listOf(0, 3).optionalFieldOf("fluids", List.of()).forGetter(ChemicalReactingRecipe::fluids),
            ItemStackTemplate.CODEC.optionalFieldOf("item_result").forGetter(ChemicalReactingRecipe::itemOutput),
            FluidStackTemplate.CODEC.optionalFieldOf("fluid_result").forGetter(ChemicalReactingRecipe::fluidOutput),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("time", DEFAULT_TIME).forGetter(ChemicalReactingRecipe::time)
    ).apply(i, ChemicalReactingRecipe::new));
    /**
     * list(2) and list(3) enforce on the wire the same size caps that the JSON codec does.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChemicalReactingRecipe> STREAM_CODEC = StreamCodec.composite(
            ItemInput.STREAM_CODEC.apply(ByteBufCodecs.list(2)), ChemicalReactingRecipe::items,
            FluidInput.STREAM_CODEC.apply(ByteBufCodecs.list(3)), ChemicalReactingRecipe::fluids,
            ByteBufCodecs.optional(ItemStackTemplate.STREAM_CODEC), ChemicalReactingRecipe::itemOutput,
            ByteBufCodecs.optional(FluidStackTemplate.STREAM_CODEC), ChemicalReactingRecipe::fluidOutput,
            ByteBufCodecs.VAR_INT, ChemicalReactingRecipe::time,
            ChemicalReactingRecipe::new);

    @Override
    public boolean matches(ChemicalReactorInput input, Level level) {
        // Empty slots are dropped first so they don't count as leftover entries. For example, a
        // single stack in the second slot gives a one-entry list.
        List<ItemStack> stacks = java.util.stream.Stream.of(input.item(), input.secondItem())
                .filter(stack -> !stack.isEmpty()).toList();
        // Items and fluids are paired separately, and each fluid input checks both the held fluid
        // and its amount.
        return consumesAll(stacks, items, ItemInput::test)
                && consumesAll(input.fluids(), fluids, (wanted, held) -> wanted.test(held.fluid(), held.amount()));
    }

    /** Whether each wanted input takes its own held entry, with no entry left over. */
    private static <H, W> boolean consumesAll(List<H> held, List<W> wanted, BiPredicate<W, H> takes) {
        // The held list is copied because assign removes and restores entries while it searches.
        List<H> left = new ArrayList<>(held);
        return assign(left, wanted, 0, takes);
    }

    /** Tries each held entry for the wanted input at {@code next}, going back when a later input finds none. */
    private static <H, W> boolean assign(List<H> left, List<W> wanted, int next, BiPredicate<W, H> takes) {
        // Once every wanted input is placed, the search succeeds only if nothing held is left
        // over. With no inputs wanted and nothing held, this is true at once.
        if (next == wanted.size()) return left.isEmpty();
        // Each held entry is tried in turn for the current input, so the first pairing found wins.
        for (int i = 0; i < left.size(); i++) {
            if (!takes.test(wanted.get(next), left.get(i))) continue;
            // Removing the taken entry stops one held stack or fluid from serving two inputs.
            H taken = left.remove(i);
            if (assign(left, wanted, next + 1, takes)) return true;
            // If the later inputs fail, the entry goes back at the same index and the loop tries
            // the next one. For example, A wants 1 or more stone and B wants 8: with 16 and 2
            // held, A takes 16, B fails on 2, so A takes 2 and B takes 16.
            left.add(i, taken);
        }
        // No held entry fits the current input, which forces the caller to undo its own choice.
        return false;
    }

    /** Whether any fluid input takes this fluid. */
    public boolean takes(FluidResource fluid) {
        // Only the kind of fluid counts here, not the amount, and an empty resource is never
        // taken.
        return fluids.stream().anyMatch(input -> input.test(fluid));
    }

    @Override
    public ItemStack assemble(ChemicalReactorInput input) {
        // A recipe with only a fluid result gives EMPTY here, and its fluid is read from
        // fluidOutput.
        return itemOutput.map(ItemStackTemplate::create).orElse(ItemStack.EMPTY);
    }

    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    @Override public String group() { return ""; }

    @Override
    public RecipeSerializer<ChemicalReactingRecipe> getSerializer() {
        return ModRecipes.CHEMICAL_REACTING_SERIALIZER.get();
    }

    @Override
    public RecipeType<ChemicalReactingRecipe> getType() {
        return ModRecipes.CHEMICAL_REACTING.get();
    }

    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }

    /** A fluid input: one of the listed fluids, at least {@code amount} mB. Written {@code {fluid, amount}}. */
    public record FluidInput(List<Fluid> fluids, int amount) {
        /**
         * "fluid" accepts either a single fluid id or a list of at least one id, and an unknown id
         * fails to decode. A single id is wrapped into a one-element list, and a one-element list
         * is written back as a plain id.
         */
        private static final Codec<List<Fluid>> FLUIDS = Codec.either(BuiltInRegistries.FLUID.byNameCodec(),
                BuiltInRegistries.FLUID.byNameCodec().listOf(1, Integer.MAX_VALUE)).xmap(
                either -> either.map(List::of, list -> list),
                list -> list.size() == 1 ? Either.left(list.getFirst()) : Either.right(list));
        /**
         * "amount" must be positive, so a loaded input always needs at least 1 mB.
         */
        public static final Codec<FluidInput> CODEC = RecordCodecBuilder.create(i -> i.group(
                FLUIDS.fieldOf("fluid").forGetter(FluidInput::fluids),
                ExtraCodecs.POSITIVE_INT.fieldOf("amount").forGetter(FluidInput::amount)
        ).apply(i, FluidInput::new));
        /**
         * On the wire the fluids always go as a list, with no size cap.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, FluidInput> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.registry(Registries.FLUID).apply(ByteBufCodecs.list()), FluidInput::fluids,
                ByteBufCodecs.VAR_INT, FluidInput::amount,
                FluidInput::new);

        /** Whether the fluid is one this input takes, whatever the amount. */
        public boolean test(FluidResource fluid) {
            // An empty resource fails at once, before the list is checked.
            return !fluid.isEmpty() && fluids.contains(fluid.getFluid());
        }

        public boolean test(FluidResource fluid, int amount) {
            // For example, an input of 250 mB accepts 250 or more of a listed fluid but rejects
            // 249.
            return test(fluid) && amount >= this.amount;
        }
    }

    /** An item input: stacks the ingredient accepts, at least {@code count} of them. */
    public record ItemInput(Ingredient ingredient, int count) {
        /**
         * "count" defaults to 1 and must be positive.
         */
        public static final Codec<ItemInput> CODEC = RecordCodecBuilder.create(i -> i.group(
                Ingredient.CODEC.fieldOf("ingredient").forGetter(ItemInput::ingredient),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(ItemInput::count)
        ).apply(i, ItemInput::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, ItemInput> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC, ItemInput::ingredient,
                ByteBufCodecs.VAR_INT, ItemInput::count,
                ItemInput::new);

        public boolean test(ItemStack stack) {
            // The count is a minimum: with a count of 4, a matching stack of 3 fails and a stack
            // of 5 passes.
            return ingredient.test(stack) && stack.getCount() >= count;
        }
    }
}
