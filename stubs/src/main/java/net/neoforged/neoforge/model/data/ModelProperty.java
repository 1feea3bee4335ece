// Stand-in for NeoForge's ModelProperty: a key for a value in ModelData.
package net.neoforged.neoforge.model.data;

/** A key into {@link ModelData}; compared by identity. */
public class ModelProperty<T> {
    public ModelProperty() {
    }
}
