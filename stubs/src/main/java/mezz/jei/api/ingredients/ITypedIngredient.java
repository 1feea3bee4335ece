// Stand-in for JEI's ITypedIngredient: an ingredient value together with its type.
package mezz.jei.api.ingredients;

import java.util.Optional;

/** An ingredient and its type. */
public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    T getIngredient();

    /** The ingredient as a {@code V} when it is of that type, else empty. */
    @SuppressWarnings("unchecked")
    default <V> Optional<V> getIngredient(IIngredientType<V> type) {
        return getType() == type ? Optional.of((V) getIngredient()) : Optional.empty();
    }
}
