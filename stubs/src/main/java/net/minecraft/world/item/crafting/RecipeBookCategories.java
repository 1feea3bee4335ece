// Stand-in for Minecraft's RecipeBookCategories: the vanilla recipe-book tabs the stand-in's recipes use.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** Vanilla recipe-book categories. */
public final class RecipeBookCategories {
    public static final RecipeBookCategory CRAFTING_MISC = register("crafting_misc");
    public static final RecipeBookCategory FURNACE_MISC = register("furnace_misc");

    private RecipeBookCategories() {
    }

    private static RecipeBookCategory register(String name) {
        return Registry.register(BuiltInRegistries.RECIPE_BOOK_CATEGORY, Identifier.withDefaultNamespace(name),
                new RecipeBookCategory());
    }
}
