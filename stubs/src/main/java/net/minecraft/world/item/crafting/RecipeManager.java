// Stand-in for Minecraft's RecipeManager: loads the data packs' recipes and finds the one for an input.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every recipe under {@code data/<ns>/recipe/**.json}, read through {@link Recipe#CODEC} with the server's
 * registries; a recipe that doesn't parse is logged and left out, as the game does.
 */
public final class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("RecipeManager");

    private final HolderLookup.Provider registries;
    private RecipeMap recipes = new RecipeMap(List.of());

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public void reload(ResourceManager resources) {
        DynamicOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        for (Map.Entry<Identifier, Resource> entry : resources.listResources("recipe",
                id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            Identifier id = entry.getKey().withPath(path.substring("recipe/".length(), path.length() - ".json".length()));
            try (Reader reader = entry.getValue().openAsReader()) {
                Recipe.CODEC.parse(ops, JsonParser.parseReader(reader))
                        .ifSuccess(recipe -> loaded.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe)))
                        .ifError(error -> LOGGER.error("Couldn't load recipe {}: {}", id, error.message()));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read recipe {}", id, e);
            }
        }
        recipes = new RecipeMap(loaded);
    }

    public RecipeMap recipeMap() {
        return recipes;
    }

    /** The first recipe of {@code type} that matches {@code input}. */
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type,
            I input, Level level) {
        return recipes.getRecipesFor(type, input, level).findFirst();
    }
}
