// Stand-in for Minecraft's ModelBakery: only the result of a bake (block-state and standalone models) is used.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

import org.jspecify.annotations.Nullable;

/** The model bakery; holds the bake result type. */
public final class ModelBakery {
    private ModelBakery() {}

    /** Baked models: block-state models (mutable) and standalone models by key. */
    public record BakingResult(Map<BlockState, BlockStateModel> blockStateModels, StandaloneModels standaloneModels) {
        public BakingResult() {
            this(new HashMap<>(), new StandaloneModels());
        }
    }

    /** Baked standalone models by key. */
    public static final class StandaloneModels {
        private final Map<StandaloneModelKey<?>, Object> models = new HashMap<>();

        @SuppressWarnings("unchecked")
        public <T> @Nullable T get(StandaloneModelKey<T> key) {
            return (T) models.get(key);
        }

        public <T> void put(StandaloneModelKey<T> key, T model) {
            models.put(key, model);
        }
    }
}
