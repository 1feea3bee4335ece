// Stand-in for JEI's VanillaTypes: the vanilla ingredient types.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.world.item.ItemStack;

/** Ingredient types for vanilla values. */
public final class VanillaTypes {
    public static final IIngredientType<ItemStack> ITEM_STACK = () -> ItemStack.class;

    private VanillaTypes() {}
}
