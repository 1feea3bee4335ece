// Stand-in for NeoForge's UnbakedStandaloneModel: a standalone model before baking.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.resources.Identifier;

/** An unbaked standalone model; the stand-in never bakes, it only keeps what was asked for. */
public interface UnbakedStandaloneModel<T> {
    /** The model file this would bake from. */
    Identifier model();
}
