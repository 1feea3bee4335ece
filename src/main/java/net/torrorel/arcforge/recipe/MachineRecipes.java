package net.torrorel.arcforge.recipe;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.torrorel.arcforge.registry.ModRecipes;

import org.jspecify.annotations.Nullable;

/**
 * The machines' recipe lookups, through the server's recipes. A client level, or none at all (a block entity
 * being built, a client-side item handler), finds no recipe and accepts nothing.
 */
public final class MachineRecipes {
    private MachineRecipes() {
    }

    private static <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> find(@Nullable Level level,
            RecipeType<T> type, I input) {
        return level instanceof ServerLevel server ? server.recipeAccess().getRecipeFor(type, input, level)
                : Optional.empty();
    }

    /** The first recipe matching a fluid-only input, which the recipe map's item-based lookup skips as empty. */
    private static <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> matching(@Nullable Level level,
            RecipeType<T> type, I input) {
        return all(level, type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }

    private static <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> all(@Nullable Level level,
            RecipeType<T> type) {
        return level instanceof ServerLevel server ? server.recipeAccess().recipeMap().byType(type) : List.of();
    }

    private static <I extends RecipeInput, T extends Recipe<I>> boolean any(@Nullable Level level, RecipeType<T> type,
            Predicate<T> test) {
        return all(level, type).stream().anyMatch(holder -> test.test(holder.value()));
    }

    /** The catalytic recipe of a process for a feed. */
    public static Optional<RecipeHolder<RefiningRecipe>> refining(Level level, RefiningProcess process,
            RefiningRecipe.Input input) {
        return refining(level, process, input, CrackingMode.CATALYTIC);
    }

    /** The recipe of a process for a feed, run in a cracking mode. */
    public static Optional<RecipeHolder<RefiningRecipe>> refining(Level level, RefiningProcess process,
            RefiningRecipe.Input input, CrackingMode mode) {
        return all(level, process.type()).stream()
                .filter(holder -> holder.value().mode() == mode && holder.value().matches(input, level))
                .findFirst();
    }

    public static boolean isRefiningInput(@Nullable Level level, RefiningProcess process, FluidResource fluid) {
        return any(level, process.type(), recipe -> recipe.takes(fluid));
    }

    public static boolean isRefiningSecondInput(@Nullable Level level, RefiningProcess process, FluidResource fluid) {
        return any(level, process.type(), recipe -> recipe.takesSecond(fluid));
    }

    /** Whether some recipe of the process makes this fluid in product tank {@code index}. */
    public static boolean isRefiningProduct(@Nullable Level level, RefiningProcess process, int index,
            FluidResource fluid) {
        return any(level, process.type(), recipe -> index < recipe.fluids().size()
                && fluid.is(recipe.fluids().get(index).fluid().value()));
    }

    public static boolean isRefiningCatalyst(@Nullable Level level, RefiningProcess process, ItemStack stack) {
        return any(level, process.type(), recipe -> recipe.isCatalyst(stack));
    }

    public static Optional<RecipeHolder<SinteringRecipe>> sintering(Level level, ItemStack stack) {
        return find(level, ModRecipes.SINTERING.get(), new SingleRecipeInput(stack));
    }

    public static Optional<RecipeHolder<CompactingRecipe>> compacting(Level level, ItemStack stack) {
        return find(level, ModRecipes.COMPACTING.get(), new SingleRecipeInput(stack));
    }

    public static boolean isCompactorInput(@Nullable Level level, ItemStack stack) {
        return compacting(level, stack).isPresent();
    }

    /** The vitrifying recipe for the glass item that also takes the fluid. */
    public static Optional<RecipeHolder<VitrifyingRecipe>> vitrifying(Level level, FluidResource fluid,
            ItemStack glass) {
        return all(level, ModRecipes.VITRIFYING.get()).stream()
                .filter(holder -> holder.value().takes(fluid)
                        && holder.value().matches(new SingleRecipeInput(glass), level))
                .findFirst();
    }

    /** Whether some vitrifying recipe takes this fluid. */
    public static boolean isVitrifyingFluid(@Nullable Level level, FluidResource fluid) {
        return any(level, ModRecipes.VITRIFYING.get(), recipe -> recipe.takes(fluid));
    }

    /** The reprocessing recipe for an item, in the given mode or in any mode when {@code mode} is null. */
    public static Optional<RecipeHolder<ReprocessingRecipe>> reprocessing(Level level, ItemStack stack,
            ReprocessingRecipe.@Nullable Mode mode) {
        return all(level, ModRecipes.REPROCESSING.get()).stream()
                .filter(holder -> (mode == null || holder.value().mode() == mode)
                        && holder.value().matches(new SingleRecipeInput(stack), level))
                .findFirst();
    }

    /** Whether some reprocessing recipe takes this fluid as its acid or solvent. */
    public static boolean isReprocessingFluid(@Nullable Level level, FluidResource fluid) {
        return any(level, ModRecipes.REPROCESSING.get(),
                recipe -> recipe.acid().test(fluid) || recipe.solvent().test(fluid));
    }

    public static Optional<RecipeHolder<IsotopeExchangingRecipe>> isotopeExchanging(Level level,
            IsotopeExchangingRecipe.Input input) {
        return matching(level, ModRecipes.ISOTOPE_EXCHANGING.get(), input);
    }

    public static boolean isIsotopeExchangeInput(@Nullable Level level, FluidResource fluid) {
        return any(level, ModRecipes.ISOTOPE_EXCHANGING.get(), recipe -> recipe.takes(fluid));
    }

    public static Optional<RecipeHolder<ChemicalReactingRecipe>> chemicalReacting(Level level,
            ChemicalReactorInput input) {
        return matching(level, ModRecipes.CHEMICAL_REACTING.get(), input);
    }

    /** Whether some chemical reactor recipe takes this fluid. */
    public static boolean isReactorFluid(@Nullable Level level, FluidResource fluid) {
        return any(level, ModRecipes.CHEMICAL_REACTING.get(), recipe -> recipe.takes(fluid));
    }

    public static Optional<RecipeHolder<CrushingRecipe>> crushing(Level level, ItemStack stack) {
        return find(level, ModRecipes.CRUSHING.get(), new SingleRecipeInput(stack));
    }

    public static Optional<RecipeHolder<SiftingRecipe>> sifting(Level level, ItemStack stack) {
        return find(level, ModRecipes.SIFTING.get(), new SingleRecipeInput(stack));
    }

    /** The Induction Furnace's recipe for an input and the flux beside it (may be empty). */
    public static Optional<RecipeHolder<ArcforgeSmeltingRecipe>> arcforgeSmelting(Level level, ItemStack input,
            ItemStack flux) {
        return find(level, ModRecipes.ARCFORGE_SMELTING.get(), CraftingInput.of(2, 1, List.of(input, flux)));
    }

    /** Whether the Induction Furnace takes the item: something smelts or sinters it. */
    public static boolean isSmeltingInput(@Nullable Level level, ItemStack stack) {
        return any(level, ModRecipes.ARCFORGE_SMELTING.get(), recipe -> recipe.ingredient().test(stack))
                || level != null && sintering(level, stack).isPresent();
    }

    public static Optional<RecipeHolder<PressingRecipe>> pressing(Level level, ItemStack die, ItemStack input) {
        return find(level, ModRecipes.PRESSING.get(), CraftingInput.of(2, 1, List.of(die, input)));
    }

    public static Optional<RecipeHolder<CarbonizingRecipe>> carbonizing(Level level, ItemStack stack) {
        return find(level, ModRecipes.CARBONIZING.get(), new SingleRecipeInput(stack));
    }

    /** The electrolysis of a fluid, whatever the amount held. */
    public static Optional<RecipeHolder<ElectrolyzingRecipe>> electrolyzing(Level level, FluidResource fluid) {
        return all(level, ModRecipes.ELECTROLYZING.get()).stream()
                .filter(holder -> holder.value().input().test(fluid)).findFirst();
    }

    public static Optional<RecipeHolder<DistillingRecipe>> distilling(Level level, FluidResource fluid) {
        return matching(level, ModRecipes.DISTILLING.get(), new RefiningRecipe.Input(fluid, 1000));
    }
}
