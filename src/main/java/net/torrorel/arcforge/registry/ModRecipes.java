/*
 * Registers the mod's recipe types, the serializers for their recipe classes, and one recipe-book
 * category, each through its own deferred register under the arcforge namespace. A type and its
 * serializer share a path, such as cracking. The type is a plain marker identified by that id,
 * while the serializer carries the map codec used to read recipe data files and the stream codec
 * used to send recipes over the network. Eight types share RefiningRecipe and differ only in the
 * RefiningProcess baked into their serializer's codecs. Nothing is live until register attaches
 * all three registers to the mod event bus.
 */
package net.torrorel.arcforge.registry;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.recipe.ArcforgeSmeltingRecipe;
import net.torrorel.arcforge.recipe.CarbonizingRecipe;
import net.torrorel.arcforge.recipe.ChemicalReactingRecipe;
import net.torrorel.arcforge.recipe.CompactingRecipe;
import net.torrorel.arcforge.recipe.CrushingRecipe;
import net.torrorel.arcforge.recipe.DistillingRecipe;
import net.torrorel.arcforge.recipe.ElectrolyzingRecipe;
import net.torrorel.arcforge.recipe.FuelRodRecipe;
import net.torrorel.arcforge.recipe.IsotopeExchangingRecipe;
import net.torrorel.arcforge.recipe.PressingRecipe;
import net.torrorel.arcforge.recipe.RefiningProcess;
import net.torrorel.arcforge.recipe.RefiningRecipe;
import net.torrorel.arcforge.recipe.ReprocessingRecipe;
import net.torrorel.arcforge.recipe.SiftingRecipe;
import net.torrorel.arcforge.recipe.SinteringRecipe;
import net.torrorel.arcforge.recipe.VitrifyingRecipe;

/** Registry for the mod's recipe types, their serializers and the machines' recipe-book category. */
public final class ModRecipes {
    /**
     * Holds the RecipeType markers. The type helper is the only way entries are added here.
     */
    private static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "arcforge");
    /**
     * Holds the serializers. Both the refining and serializer helpers add to this register.
     */
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "arcforge");
    /**
     * A third register is needed because the recipe-book category lives in its own registry.
     */
    private static final DeferredRegister<RecipeBookCategory> CATEGORIES =
            DeferredRegister.create(Registries.RECIPE_BOOK_CATEGORY, "arcforge");

    /**
     * Registered as arcforge:machine. The holder resolves only if register also attaches
     * CATEGORIES.
     */
    public static final DeferredHolder<RecipeBookCategory, RecipeBookCategory> MACHINE_CATEGORY =
            CATEGORIES.register("machine", RecipeBookCategory::new);

    /**
     * The eight refining types all declare RefiningRecipe as their recipe class. They are told
     * apart only by the serializer registered under the same path further down.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<RefiningRecipe>> CRACKING = type("cracking");
    public static final DeferredHolder<RecipeType<?>, RecipeType<RefiningRecipe>> REFORMING = type("reforming");
    public static final DeferredHolder<RecipeType<?>, RecipeType<RefiningRecipe>> COKING = type("coking");
    public static final DeferredHolder<RecipeType<?>, RecipeType<RefiningRecipe>> LUBRICANT_BLENDING =
            type("lubricant_blending");
    public static final DeferredHolder<RecipeType<?>, RecipeType<RefiningRecipe>> HYDROTREATING = type("hydrotreating");
    public static final DeferredHolder<RecipeType<?>, RecipeType<RefiningRecipe>> SULFUR_RECOVERY =
            type("sulfur_recovery");
    public static final DeferredHolder<RecipeType<?>, RecipeType<RefiningRecipe>> STEAM_REFORMING =
            type("steam_reforming");
    public static final DeferredHolder<RecipeType<?>, RecipeType<RefiningRecipe>> STEAM_CRACKING =
            type("steam_cracking");
    /**
     * The recipe class in each field's generic type is not checked by type, which infers T from
     * the assignment. Putting the wrong class here would still compile.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<CompactingRecipe>> COMPACTING = type("compacting");
    public static final DeferredHolder<RecipeType<?>, RecipeType<VitrifyingRecipe>> VITRIFYING = type("vitrifying");
    public static final DeferredHolder<RecipeType<?>, RecipeType<SinteringRecipe>> SINTERING = type("sintering");
    public static final DeferredHolder<RecipeType<?>, RecipeType<ReprocessingRecipe>> REPROCESSING =
            type("reprocessing");
    public static final DeferredHolder<RecipeType<?>, RecipeType<IsotopeExchangingRecipe>> ISOTOPE_EXCHANGING =
            type("isotope_exchanging");
    public static final DeferredHolder<RecipeType<?>, RecipeType<ChemicalReactingRecipe>> CHEMICAL_REACTING =
            type("chemical_reacting");
    public static final DeferredHolder<RecipeType<?>, RecipeType<CrushingRecipe>> CRUSHING = type("crushing");
    public static final DeferredHolder<RecipeType<?>, RecipeType<SiftingRecipe>> SIFTING = type("sifting");
    public static final DeferredHolder<RecipeType<?>, RecipeType<ArcforgeSmeltingRecipe>> ARCFORGE_SMELTING =
            type("arcforge_smelting");
    public static final DeferredHolder<RecipeType<?>, RecipeType<PressingRecipe>> PRESSING = type("pressing");
    public static final DeferredHolder<RecipeType<?>, RecipeType<CarbonizingRecipe>> CARBONIZING = type("carbonizing");
    public static final DeferredHolder<RecipeType<?>, RecipeType<ElectrolyzingRecipe>> ELECTROLYZING =
            type("electrolyzing");
    public static final DeferredHolder<RecipeType<?>, RecipeType<DistillingRecipe>> DISTILLING = type("distilling");

    /**
     * Each refining serializer fixes one RefiningProcess into both of its codecs. A recipe
     * therefore gets its process from the serializer it is read through, and the value is chosen
     * here rather than stored as a separate registry entry.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RefiningRecipe>> CRACKING_SERIALIZER =
            refining("cracking", RefiningProcess.CRACKING);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RefiningRecipe>> REFORMING_SERIALIZER =
            refining("reforming", RefiningProcess.REFORMING);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RefiningRecipe>> COKING_SERIALIZER =
            refining("coking", RefiningProcess.COKING);
    /**
     * The path and the enum constant need not share a name. lubricant_blending uses
     * RefiningProcess.BLENDING.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RefiningRecipe>>
            LUBRICANT_BLENDING_SERIALIZER = refining("lubricant_blending", RefiningProcess.BLENDING);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RefiningRecipe>>
            HYDROTREATING_SERIALIZER = refining("hydrotreating", RefiningProcess.HYDROTREATING);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RefiningRecipe>>
            SULFUR_RECOVERY_SERIALIZER = refining("sulfur_recovery", RefiningProcess.SULFUR_RECOVERY);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RefiningRecipe>>
            STEAM_REFORMING_SERIALIZER = refining("steam_reforming", RefiningProcess.STEAM_REFORMING);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RefiningRecipe>>
            STEAM_CRACKING_SERIALIZER = refining("steam_cracking", RefiningProcess.STEAM_CRACKING);
    /**
     * For the other recipe classes, the codecs are static fields read while ModRecipes
     * initialises. Loading this class therefore also initialises each of those recipe classes.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CompactingRecipe>> COMPACTING_SERIALIZER =
            serializer("compacting", CompactingRecipe.MAP_CODEC, CompactingRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<VitrifyingRecipe>> VITRIFYING_SERIALIZER =
            serializer("vitrifying", VitrifyingRecipe.MAP_CODEC, VitrifyingRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<SinteringRecipe>> SINTERING_SERIALIZER =
            serializer("sintering", SinteringRecipe.MAP_CODEC, SinteringRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ReprocessingRecipe>>
            REPROCESSING_SERIALIZER = serializer("reprocessing", ReprocessingRecipe.MAP_CODEC,
                    ReprocessingRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<IsotopeExchangingRecipe>>
            ISOTOPE_EXCHANGING_SERIALIZER = serializer("isotope_exchanging", IsotopeExchangingRecipe.MAP_CODEC,
                    IsotopeExchangingRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ChemicalReactingRecipe>>
            CHEMICAL_REACTING_SERIALIZER = serializer("chemical_reacting", ChemicalReactingRecipe.MAP_CODEC,
                    ChemicalReactingRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CrushingRecipe>> CRUSHING_SERIALIZER =
            serializer("crushing", CrushingRecipe.MAP_CODEC, CrushingRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<SiftingRecipe>> SIFTING_SERIALIZER =
            serializer("sifting", SiftingRecipe.MAP_CODEC, SiftingRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ArcforgeSmeltingRecipe>>
            ARCFORGE_SMELTING_SERIALIZER = serializer("arcforge_smelting", ArcforgeSmeltingRecipe.MAP_CODEC,
                    ArcforgeSmeltingRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<PressingRecipe>> PRESSING_SERIALIZER =
            serializer("pressing", PressingRecipe.MAP_CODEC, PressingRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CarbonizingRecipe>>
            CARBONIZING_SERIALIZER = serializer("carbonizing", CarbonizingRecipe.MAP_CODEC,
                    CarbonizingRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ElectrolyzingRecipe>>
            ELECTROLYZING_SERIALIZER = serializer("electrolyzing", ElectrolyzingRecipe.MAP_CODEC,
                    ElectrolyzingRecipe.STREAM_CODEC);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DistillingRecipe>> DISTILLING_SERIALIZER =
            serializer("distilling", DistillingRecipe.MAP_CODEC, DistillingRecipe.STREAM_CODEC);

    /**
     * fuel_rod is registered only as a serializer in this class.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<FuelRodRecipe>> FUEL_ROD_SERIALIZER =
            serializer("fuel_rod", FuelRodRecipe.MAP_CODEC, FuelRodRecipe.STREAM_CODEC);

    /**
     * Holds only static state, so the class is never instantiated.
     */
    private ModRecipes() {
    }

    /**
     * Builds the type's id from the same namespace and name that the register uses, so the marker
     * and its registry entry agree. For example, type("coking") registers a RecipeType identified
     * as arcforge:coking.
     */
    private static <T extends Recipe<?>> DeferredHolder<RecipeType<?>, RecipeType<T>> type(String name) {
        return TYPES.register(name, () -> RecipeType.simple(Identifier.fromNamespaceAndPath("arcforge", name)));
    }

    /**
     * Builds both codecs from the same process. If JSON loading and network sync were built from
     * different processes, a client would decode a recipe differently from the server.
     */
    private static DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RefiningRecipe>> refining(String name,
            RefiningProcess process) {
        return serializer(name, RefiningRecipe.mapCodec(process), RefiningRecipe.streamCodec(process));
    }

    /**
     * The codec pair is evaluated when the calling field initialises and captured by the lambda.
     * Registration therefore only wraps existing codec instances and builds nothing new.
     */
    private static <T extends Recipe<?>> DeferredHolder<RecipeSerializer<?>, RecipeSerializer<T>> serializer(
            String name, MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
        // An anonymous RecipeSerializer is enough, since a serializer only has to hand out its two
        // codecs.
        return SERIALIZERS.register(name, () -> new RecipeSerializer<T>() {
            @Override
            public MapCodec<T> codec() {
                // Returns the same captured instance on every call. The game reads recipe files
                // with this codec.
                return codec;
            }

            @Override
            public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
                // Likewise fixed per serializer. It is used when recipes are synced to clients.
                return streamCodec;
            }
        });
    }

    /**
     * Each register needs its own attachment to the bus. Leaving out any of these three lines
     * would leave that register's holders unbound.
     */
    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
        SERIALIZERS.register(modEventBus);
        CATEGORIES.register(modEventBus);
    }
}
