// Stand-in for Minecraft's RecipeBookCategory: a registered recipe-book tab.
package net.minecraft.world.item.crafting;

/** A recipe-book category; registered in {@code Registries.RECIPE_BOOK_CATEGORY}. */
public class RecipeBookCategory {
}
