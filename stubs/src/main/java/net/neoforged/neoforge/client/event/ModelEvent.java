// Stand-in for NeoForge's ModelEvent: mod-bus events around model loading and baking.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.resources.model.ModelBakery;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

/** Model loading events. */
public abstract class ModelEvent extends Event {
    protected ModelEvent() {}

    /** Registers models to bake on their own, outside any block state. */
    public static class RegisterStandalone extends ModelEvent implements IModBusEvent {
        private final Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models = new LinkedHashMap<>();

        public RegisterStandalone() {}

        public <T> void register(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
            if (models.putIfAbsent(key, model) != null) {
                throw new IllegalStateException("Duplicate standalone model " + key);
            }
        }

        /** The models registered so far. */
        public Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> getModels() {
            return models;
        }
    }

    /** Lets mods change the bake result (e.g. wrap block-state models) before it is used. */
    public static class ModifyBakingResult extends ModelEvent implements IModBusEvent {
        private final ModelBakery.BakingResult bakingResult;

        public ModifyBakingResult(ModelBakery.BakingResult bakingResult) {
            this.bakingResult = bakingResult;
        }

        public ModelBakery.BakingResult getBakingResult() {
            return bakingResult;
        }
    }
}
