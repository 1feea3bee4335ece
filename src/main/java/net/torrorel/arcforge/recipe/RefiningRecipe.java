package net.torrorel.arcforge.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;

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
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStackTemplate;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.registry.ModRecipes;

/**
 * A fluid-in / fluid-out refining recipe with an optional second fluid input, an optional
 * item co-product, and heat, temperature and energy requirements. Parameterized by a
 * {@link RefiningProcess} which supplies the {@link RecipeSerializer}, the
 * {@link RecipeType} and the default processing time.
 *
 * <p>Processing time is optional at the recipe level: if {@link #time} is absent the
 * default of the recipe's {@link RefiningProcess} is used.
 *
 * <p>One fluid input (plus an optional second one), up to {@link #MAX_FLUIDS} fluid
 * outputs, plus an optional item co-product.
 *
 * <p>{@link #catalyst} is an optional catalyst ingredient; {@link #catalystUses}
 * defaults to 1 and {@link #mode} defaults to {@link CrackingMode#CATALYTIC}.
 */
public record RefiningRecipe(
        RefiningProcess process,
        ChemicalReactingRecipe.FluidInput input,
        Optional<ChemicalReactingRecipe.FluidInput> secondInput,
        List<FluidStackTemplate> fluids,
        Optional<ItemStackTemplate> item,
        Optional<Integer> time,
        int heatPerTick,
        int minTemp,
        int energyPerTick,
        Optional<Ingredient> catalyst,
        int catalystUses,
        CrackingMode mode) implements Recipe<RefiningRecipe.Input> {

    /**
     * Caps both the JSON list and the network list, so the server and client accept the same
     * number of fluid outputs.
     */
    public static final int MAX_FLUIDS = 4;

    /**
     * Writes a presence flag and then a VarInt, so an absent time stays distinct from any number.
     */
    private static final StreamCodec<ByteBuf, Optional<Integer>> OPTIONAL_INT =
            ByteBufCodecs.optional(ByteBufCodecs.VAR_INT);

    /**
     * Uses the same MAX_FLUIDS cap as the JSON codec, so a list that decodes from JSON also fits
     * on the wire.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<FluidStackTemplate>> FLUIDS =
            FluidStackTemplate.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_FLUIDS));

    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<ItemStackTemplate>> OPTIONAL_ITEM =
            ByteBufCodecs.optional(ItemStackTemplate.STREAM_CODEC);

    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<ChemicalReactingRecipe.FluidInput>> OPTIONAL_INPUT =
            ByteBufCodecs.optional(ChemicalReactingRecipe.FluidInput.STREAM_CODEC);

    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<Ingredient>> OPTIONAL_INGREDIENT =
            ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC);

    /** Builds the map codec for the given {@link RefiningProcess}. */
    public static MapCodec<RefiningRecipe> mapCodec(RefiningProcess process) {
        // The process is not read from JSON; each serializer supplies its own. Omitted keys
        // default to: fluids empty, heat, min_temp and energy 0, catalyst_uses 1, mode CATALYTIC.
        // min_temp must lie in 0..100000.
        return RecordCodecBuilder.mapCodec(i -> i.group(
                ChemicalReactingRecipe.FluidInput.CODEC.fieldOf("input").forGetter(RefiningRecipe::input),
                ChemicalReactingRecipe.FluidInput.CODEC.optionalFieldOf("second_input").forGetter(RefiningRecipe::secondInput),
                FluidStackTemplate.CODEC.listOf(0, MAX_FLUIDS).optionalFieldOf("fluids", List.of()).forGetter(RefiningRecipe::fluids),
                ItemStackTemplate.CODEC.optionalFieldOf("item").forGetter(RefiningRecipe::item),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("time").forGetter(RefiningRecipe::time),
                ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("heat_per_tick", 0).forGetter(RefiningRecipe::heatPerTick),
                Codec.intRange(0, 100_000).optionalFieldOf("min_temp", 0).forGetter(RefiningRecipe::minTemp),
                ExtraCodecs.NON_NEGATIVE_INT.optionalFieldOf("energy_per_tick", 0).forGetter(RefiningRecipe::energyPerTick),
                Ingredient.CODEC.optionalFieldOf("catalyst").forGetter(RefiningRecipe::catalyst),
                ExtraCodecs.POSITIVE_INT.optionalFieldOf("catalyst_uses", 1).forGetter(RefiningRecipe::catalystUses),
                CrackingMode.CODEC.optionalFieldOf("mode", CrackingMode.CATALYTIC).forGetter(RefiningRecipe::mode)
        ).apply(i, (input, second, fluids, item, time, heat, minTemp, energy, catalyst, uses, mode) ->
                new RefiningRecipe(process, input, second, fluids, item, time, heat, minTemp, energy, catalyst, uses, mode)));
    }

    /** Builds the stream codec for the given {@link RefiningProcess}. */
    public static StreamCodec<RegistryFriendlyByteBuf, RefiningRecipe> streamCodec(RefiningProcess process) {
        // The encoder and decoder must handle fields in the same order; the process is never sent
        // because each side takes it from the serializer.
        return StreamCodec.of(
                (buf, recipe) -> {
                    ChemicalReactingRecipe.FluidInput.STREAM_CODEC.encode(buf, recipe.input());
                    OPTIONAL_INPUT.encode(buf, recipe.secondInput());
                    FLUIDS.encode(buf, recipe.fluids());
                    OPTIONAL_ITEM.encode(buf, recipe.item());
                    OPTIONAL_INT.encode(buf, recipe.time());
                    // The ranges the map codec enforces are not checked again here; any int is
                    // written and read back unchanged.
                    ByteBufCodecs.VAR_INT.encode(buf, recipe.heatPerTick());
                    ByteBufCodecs.VAR_INT.encode(buf, recipe.minTemp());
                    ByteBufCodecs.VAR_INT.encode(buf, recipe.energyPerTick());
                    OPTIONAL_INGREDIENT.encode(buf, recipe.catalyst());
                    ByteBufCodecs.VAR_INT.encode(buf, recipe.catalystUses());
                    // The mode is sent by ordinal, so both sides need CrackingMode constants in
                    // the same order; reordering them changes what a sent value means.
                    ByteBufCodecs.VAR_INT.encode(buf, recipe.mode().ordinal());
                },
                buf -> new RefiningRecipe(
                        process,
                        ChemicalReactingRecipe.FluidInput.STREAM_CODEC.decode(buf),
                        OPTIONAL_INPUT.decode(buf),
                        FLUIDS.decode(buf),
                        OPTIONAL_ITEM.decode(buf),
                        OPTIONAL_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        OPTIONAL_INGREDIENT.decode(buf),
                        ByteBufCodecs.VAR_INT.decode(buf),
                        CrackingMode.byOrdinal(ByteBufCodecs.VAR_INT.decode(buf))));
    }

    /**
     * Resolved processing time: the recipe-specific value when set, otherwise the
     * default of the owning {@link RefiningProcess}.
     */
    public int ticks() {
        // orElseGet consults the process default only when the recipe sets no time of its own.
        return time.orElseGet(process::defaultTime);
    }

    /** Whether this recipe can process the given fluid. */
    public boolean takes(FluidResource fluid) {
        return input.test(fluid);
    }

    /** Whether this recipe has a second input and the given fluid matches it. */
    public boolean takesSecond(FluidResource fluid) {
        // With no second input this returns false (nothing extra to accept), while hasSecond
        // returns true for the same recipe.
        return secondInput.map(second -> second.test(fluid)).orElse(false);
    }

    /** Whether the supplied second fluid satisfies the recipe; true when no second input is needed. */
    public boolean hasSecond(FluidResource fluid, int amount) {
        // A missing second input counts as satisfied, so single-input recipes pass this check for
        // any fluid and amount.
        return secondInput.map(second -> second.test(fluid, amount)).orElse(true);
    }

    /** Whether this recipe requires a catalyst item. */
    public boolean usesCatalyst() {
        return catalyst.isPresent();
    }

    /** Whether the supplied stack is a valid catalyst for this recipe. */
    public boolean isCatalyst(ItemStack stack) {
        // An empty stack never counts, and a recipe without a catalyst rejects every stack.
        return !stack.isEmpty() && catalyst.map(ingredient -> ingredient.test(stack)).orElse(false);
    }

    /** Materialized co-product item, or {@link ItemStack#EMPTY} when none is produced. */
    public ItemStack itemResult() {
        return item.map(ItemStackTemplate::create).orElse(ItemStack.EMPTY);
    }

    /**
     * Input for {@link RefiningRecipe}: a fluid resource alongside its amount.
     */
    public record Input(FluidResource fluid, int amount) implements RecipeInput {
        /**
         * The input has no item slots, so size is 0 and every index yields an empty stack.
         */
        @Override public ItemStack getItem(int index) { return ItemStack.EMPTY; }
        @Override public int size() { return 0; }
    }

    @Override
    public boolean matches(Input input, Level level) {
        // Only the primary fluid and its amount are tested; the second input, catalyst, heat,
        // temperature and energy are not consulted here.
        return this.input.test(input.fluid(), input.amount());
    }

    @Override public ItemStack assemble(Input input) { return itemResult(); }
    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    @Override public String group() { return ""; }

    @SuppressWarnings("unchecked")
    @Override
    public RecipeSerializer<RefiningRecipe> getSerializer() {
        // This unchecked cast holds only if process.serializer() is the serializer built for
        // RefiningRecipe.
        return (RecipeSerializer<RefiningRecipe>) process.serializer();
    }

    @Override
    public RecipeType<RefiningRecipe> getType() {
        return process.type();
    }

    /** Not placeable in a crafting grid. */
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }

    /** Shared machine-recipe category. */
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }
}
