/*
 * Extends vanilla shaped crafting so the crafted rod also gets a FuelRod data component. Recipes
 * decode from data through JSON_CODEC into a Json record, which MAP_CODEC turns into a
 * FuelRodRecipe while keeping the Json for re-encoding. STREAM_CODEC rebuilds recipes on the
 * client with no Json. On top of the shaped match, matches uses sharedAssay to require that all
 * assay-bearing stacks agree, and assemble reuses sharedAssay to stamp UOX rods with that assay.
 */
package net.torrorel.arcforge.recipe;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.level.Level;
import net.torrorel.arcforge.item.nuclear.FuelRodItem;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.registry.ModRecipes;

/** Shaped crafting that builds a {@link FuelRodItem} — a regular shaped recipe whose result
 *  gets its {@link FuelRod} state set, carrying the shared assay of the pellets for UOX rods. */
public class FuelRodRecipe extends ShapedRecipe {
    /**
     * Mirrors the shaped recipe data layout; the pattern stays as unresolved Data until MAP_CODEC
     * builds the ShapedRecipePattern from its key and rows.
     */
    private static final MapCodec<Json> JSON_CODEC = RecordCodecBuilder.mapCodec(
            i -> i.group(
                    Recipe.CommonInfo.MAP_CODEC.forGetter(Json::commonInfo),
                    CraftingRecipe.CraftingBookInfo.MAP_CODEC.forGetter(Json::bookInfo),
                    ShapedRecipePattern.Data.MAP_CODEC.forGetter(Json::pattern),
                    ItemStackTemplate.CODEC.fieldOf("result").forGetter(Json::result)
            ).apply(i, Json::new)
    );
    /**
     * Decoding succeeds once the fields parse. Encoding works only for a recipe that still holds
     * its Json, so a recipe built by STREAM_CODEC yields an error instead of data.
     */
    public static final MapCodec<FuelRodRecipe> MAP_CODEC = JSON_CODEC.flatXmap(
            json -> DataResult.success(new FuelRodRecipe(
                    json.commonInfo(), json.bookInfo(),
                    ShapedRecipePattern.of(json.pattern().key(), json.pattern().pattern()),
                    json.result(), json
            )),
            recipe -> recipe.json != null
                    ? DataResult.success(recipe.json)
                    : DataResult.<Json>error(() -> "Cannot encode a recipe received from the network")
    );
    /**
     * Sends the four parts the superclass constructor needs and passes null for the Json, which is
     * not sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FuelRodRecipe> STREAM_CODEC = StreamCodec.composite(
            Recipe.CommonInfo.STREAM_CODEC, recipe -> recipe.commonInfo,
            CraftingRecipe.CraftingBookInfo.STREAM_CODEC, recipe -> recipe.bookInfo,
            ShapedRecipePattern.STREAM_CODEC, recipe -> recipe.pattern,
            ItemStackTemplate.STREAM_CODEC, recipe -> recipe.result,
            (commonInfo, bookInfo, pattern, result) -> new FuelRodRecipe(commonInfo, bookInfo, pattern, result, null)
    );

    /**
     * Own copies of the constructor arguments, kept so STREAM_CODEC's getters can read them back.
     */
    private final Recipe.CommonInfo commonInfo;
    private final CraftingRecipe.CraftingBookInfo bookInfo;
    private final ShapedRecipePattern pattern;
    private final ItemStackTemplate result;
    private final Json json;

    private FuelRodRecipe(
            Recipe.CommonInfo commonInfo,
            CraftingRecipe.CraftingBookInfo bookInfo,
            ShapedRecipePattern pattern,
            ItemStackTemplate result,
            Json json
    ) {
        super(commonInfo, bookInfo, pattern, result);

        this.commonInfo = commonInfo;
        this.bookInfo = bookInfo;
        this.pattern = pattern;
        this.result = result;
        this.json = json;
    }

    /** The consistent assay across every pellet or assay-stamped stack,
     *  {@code 0} if no relevant contributor is present, or {@code -1} if they disagree. */
    private static int sharedAssay(CraftingInput input) {
        // Zero means no contributor has been seen yet; the first contributor's assay becomes the
        // value every later one must equal. For example, stacks stamped 300 and 300 give 300,
        // while 300 and 500 give -1.
        int shared = 0;
        for (ItemStack stack : input.items()) {
            if (stack.isEmpty()) {
                continue;
            }
            if (stack.has(ModDataComponents.U235_ASSAY.get()) || isPellet(stack)) {
                // A pellet without the assay component counts as the natural assay.
                int assay = stack.getOrDefault(ModDataComponents.U235_ASSAY.get(), Enrichment.NATURAL_PCM);
                if (shared != 0 && assay != shared) {
                    return -1;
                }
                shared = assay;
            }
        }
        return shared;
    }

    private static boolean isPellet(ItemStack stack) {
        return stack.is(ModItems.FUEL_PELLET.get());
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Rejects a shaped match whose pellets or stamped stacks disagree on assay, so assemble
        // does not see -1 from a grid that passed matches.
        return super.matches(input, level) && sharedAssay(input) >= 0;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        ItemStack rod = super.assemble(input);
        // Recomputed here because matches keeps no state between the two calls.
        int assay = sharedAssay(input);
        // A result item that is not a FuelRodItem is treated as UOX.
        FuelRod.FuelType type = rod.getItem() instanceof FuelRodItem item ? item.type() : FuelRod.FuelType.UOX;
        /* UOX rods start fresh at the shared assay (711 if none is present); other fuel types
         * take their state from the rod itself. */
        rod.set(ModDataComponents.FUEL_ROD.get(),
                type == FuelRod.FuelType.UOX ? FuelRod.fresh(assay > 0 ? assay : Enrichment.NATURAL_PCM)
                        : FuelRod.of(rod));
        return rod;
    }

    @Override
    public RecipeSerializer<net.minecraft.world.item.crafting.ShapedRecipe> getSerializer() {
        // The double cast through a wildcard is needed because ShapedRecipe fixes the return type
        // as RecipeSerializer<ShapedRecipe>, which the registered fuel rod serializer is not; the
        // cast is unchecked.
        return (RecipeSerializer<ShapedRecipe>) (RecipeSerializer<?>) ModRecipes.FUEL_ROD_SERIALIZER.get();
    }

    private record Json(
            Recipe.CommonInfo commonInfo,
            CraftingRecipe.CraftingBookInfo bookInfo,
            ShapedRecipePattern.Data pattern,
            ItemStackTemplate result
    ) {
    }
}
