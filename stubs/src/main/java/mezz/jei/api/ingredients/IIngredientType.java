// Stand-in for JEI's IIngredientType: the kind of an ingredient (item stack, fluid stack, ...).
package mezz.jei.api.ingredients;

/** An ingredient kind, identified by its value class; compared by identity. */
public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
