// Stand-in for JEI's IGhostIngredientHandler: drop targets on a screen for ingredients dragged out of JEI.
package mezz.jei.api.gui.handlers;

import java.util.List;

import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;

/** Gives the areas of a screen that accept a dragged ingredient. */
public interface IGhostIngredientHandler<T extends Screen> {
    <I> List<Target<I>> getTargetsTyped(T gui, ITypedIngredient<I> ingredient, boolean doStart);

    /** Called when a drag ends, dropped or not. */
    void onComplete();

    /** One drop area and what dropping does. */
    interface Target<I> {
        Rect2i getArea();

        void accept(I ingredient);
    }
}
