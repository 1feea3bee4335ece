/*
 * Describes one reprocessing recipe as an immutable record that is loaded from recipe data through
 * MAP_CODEC and sent to clients through STREAM_CODEC. Matching looks only at the single input
 * item, and assemble yields only the heavy-metal stack. The acid, solvent, fissile item and waste
 * fluid are carried as data for callers to read through the accessors. perFraction resolves the
 * fissile yield from the recipe or, failing that, from the config for the chosen Mode.
 */
package net.torrorel.arcforge.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.StringRepresentable;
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
import net.neoforged.neoforge.fluids.FluidStackTemplate;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModRecipes;

/**
 * Reprocessing recipe: an input item is treated with an acid and a solvent fluid,
 * yielding a heavy-metal item, a fissile item and a waste fluid.
 *
 * <p>The {@link Mode} selects the chemistry ({@link Mode#PUREX} or {@link Mode#THOREX}),
 * which determines the default fissile yield per fraction when the recipe does not
 * set {@link #fissilePerFraction} itself.
 */
public record ReprocessingRecipe(
        Mode mode,
        Ingredient ingredient,
        ChemicalReactingRecipe.FluidInput acid,
        ChemicalReactingRecipe.FluidInput solvent,
        ItemStackTemplate heavyMetal,
        ItemStackTemplate fissile,
        Optional<Double> fissilePerFraction,
        FluidStackTemplate waste,
        int time
) implements Recipe<SingleRecipeInput> {

    /**
     * Ticks used when the data omits time; only MAP_CODEC applies it, since STREAM_CODEC always
     * writes the resolved value.
     */
    public static final int DEFAULT_TIME = 400;

    /**
     * Seven fields are required and decoding fails without them. fissile_per_fraction stays an
     * empty Optional when absent and accepts any double with no range check, while time must be
     * positive if given.
     */
    public static final MapCodec<ReprocessingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Mode.CODEC.fieldOf("mode").forGetter(ReprocessingRecipe::mode),
            Ingredient.CODEC.fieldOf("ingredient").forGetter(ReprocessingRecipe::ingredient),
            ChemicalReactingRecipe.FluidInput.CODEC.fieldOf("acid").forGetter(ReprocessingRecipe::acid),
            ChemicalReactingRecipe.FluidInput.CODEC.fieldOf("solvent").forGetter(ReprocessingRecipe::solvent),
            ItemStackTemplate.CODEC.fieldOf("heavy_metal").forGetter(ReprocessingRecipe::heavyMetal),
            ItemStackTemplate.CODEC.fieldOf("fissile").forGetter(ReprocessingRecipe::fissile),
            Codec.DOUBLE.optionalFieldOf("fissile_per_fraction").forGetter(ReprocessingRecipe::fissilePerFraction),
            FluidStackTemplate.CODEC.fieldOf("waste").forGetter(ReprocessingRecipe::waste),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("time", DEFAULT_TIME).forGetter(ReprocessingRecipe::time)
    ).apply(i, ReprocessingRecipe::new));

    /**
     * Each field is written in the same order the decoder reads it back, so adding or moving a
     * field means changing both lambdas together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReprocessingRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, r) -> {
                // writeEnum sends the constant's ordinal rather than its serialized name, so
                // reordering the Mode constants changes what clients decode.
                buf.writeEnum(r.mode);
                Ingredient.CONTENTS_STREAM_CODEC.encode(buf, r.ingredient);
                ChemicalReactingRecipe.FluidInput.STREAM_CODEC.encode(buf, r.acid);
                ChemicalReactingRecipe.FluidInput.STREAM_CODEC.encode(buf, r.solvent);
                ItemStackTemplate.STREAM_CODEC.encode(buf, r.heavyMetal);
                ItemStackTemplate.STREAM_CODEC.encode(buf, r.fissile);
                // The optional codec writes a presence flag first and the double only when
                // present, so an empty Optional costs one byte and stays empty on the receiving
                // side, where perFraction then falls back to that side's config.
                ByteBufCodecs.optional(ByteBufCodecs.DOUBLE).encode(buf, r.fissilePerFraction);
                FluidStackTemplate.STREAM_CODEC.encode(buf, r.waste);
                // Written as a VarInt; positivity is enforced only by MAP_CODEC, not here.
                buf.writeVarInt(r.time);
            },
            buf -> new ReprocessingRecipe(
                    buf.readEnum(Mode.class),
                    Ingredient.CONTENTS_STREAM_CODEC.decode(buf),
                    ChemicalReactingRecipe.FluidInput.STREAM_CODEC.decode(buf),
                    ChemicalReactingRecipe.FluidInput.STREAM_CODEC.decode(buf),
                    ItemStackTemplate.STREAM_CODEC.decode(buf),
                    ItemStackTemplate.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.optional(ByteBufCodecs.DOUBLE).decode(buf),
                    FluidStackTemplate.STREAM_CODEC.decode(buf),
                    buf.readVarInt()));

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the item is tested. Acid and solvent availability are not part of matching, and the
        // stack count is not compared.
        return ingredient.test(input.item());
    }

    /**
     * The per-fraction fissile yield: the explicit {@code fissile_per_fraction}
     * value when set, else the config value for the recipe's {@link #mode}
     * ({@code THOREX} uses the uranium-233 setting, otherwise the plutonium one).
     * The config is read on each call.
     */
    public double perFraction() {
        // Example: with no fissile_per_fraction and mode THOREX, the uranium-233 setting is
        // returned, while PUREX falls to the plutonium setting. An explicit value, even 0.0, is
        // used as-is with no fallback.
        return fissilePerFraction.orElseGet(() -> mode == Mode.THOREX
                ? ArcforgeConfig.THOREX_URANIUM_233.getAsDouble()
                : ArcforgeConfig.PUREX_PLUTONIUM.getAsDouble());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // Only the heavy-metal product comes from assemble; the input stack is ignored.
        return heavyMetal.create();
    }

    @Override public boolean isSpecial() { return true; }
    @Override public boolean showNotification() { return false; }
    @Override public String group() { return ""; }

    @Override public RecipeSerializer<ReprocessingRecipe> getSerializer() {
        return ModRecipes.REPROCESSING_SERIALIZER.get();
    }

    @Override public RecipeType<ReprocessingRecipe> getType() {
        return ModRecipes.REPROCESSING.get();
    }

    /** Not placeable in a crafting grid. */
    @Override public PlacementInfo placementInfo() { return PlacementInfo.NOT_PLACEABLE; }

    /** Shared machine-recipe category. */
    @Override public RecipeBookCategory recipeBookCategory() { return ModRecipes.MACHINE_CATEGORY.get(); }

    /** Two reprocessing chemistries. */
    public enum Mode implements StringRepresentable {
        /**
         * These lowercase strings are what recipe data uses in the mode field.
         */
        PUREX("purex"),
        THOREX("thorex");

        /**
         * Reads and writes the constants by getSerializedName, so an unknown name fails to decode.
         */
        public static final Codec<Mode> CODEC = StringRepresentable.fromEnum(Mode::values);

        private final String name;

        Mode(String name) { this.name = name; }

        @Override public String getSerializedName() { return name; }
    }
}
