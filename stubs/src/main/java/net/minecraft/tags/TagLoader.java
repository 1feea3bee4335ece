// Stand-in for Minecraft's TagLoader: reads the data packs' tag files and binds them to the registries.
package net.minecraft.tags;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tags come from {@code data/<ns>/tags/<registry>/<path>.json}: {@code {"values": ["ns:id", "#ns:tag",
 * {"id": "...", "required": false}]}}. Entries of every file for one tag add up, unless a file says
 * {@code "replace": true}; nested tags are expanded; unknown required entries drop the tag with an error.
 */
public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("TagLoader");

    private TagLoader() {
    }

    /** Loads and binds the tags of every registry the server can reach. */
    public static void loadAll(ResourceManager resources, RegistryAccess registries) {
        registries.registries().forEach(registry -> load(resources, registry));
    }

    private static <T> void load(ResourceManager resources, Registry<T> registry) {
        if (!(registry instanceof MappedRegistry<T> mapped)) return;
        String folder = Registries.tagsDirPath(registry.key());
        Map<Identifier, List<JsonElement>> raw = new LinkedHashMap<>();
        for (Map.Entry<Identifier, Resource> entry : resources.listResources(folder,
                id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            Identifier tag = entry.getKey().withPath(path.substring(folder.length() + 1, path.length() - 5));
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                List<JsonElement> values = raw.computeIfAbsent(tag, id -> new ArrayList<>());
                if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                // Only "values" and "replace" are read; a NeoForge "remove" list in the file is
                // ignored here, while NeoForge takes those entries out of the tag.
                json.getAsJsonArray("values").forEach(values::add);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read tag {} of {}", tag, registry.key().identifier(), e);
            }
        }
        Map<TagKey<T>, List<Holder<T>>> bound = new HashMap<>();
        Map<Identifier, Set<Holder<T>>> resolved = new HashMap<>();
        for (Identifier tag : raw.keySet()) {
            Set<Holder<T>> members = resolve(registry, tag, raw, resolved, new HashSet<>());
            if (members != null) bound.put(TagKey.create(registry.key(), tag), List.copyOf(members));
        }
        mapped.bindTags(bound);
    }

    private static <T> Set<Holder<T>> resolve(Registry<T> registry, Identifier tag, Map<Identifier, List<JsonElement>> raw,
            Map<Identifier, Set<Holder<T>>> resolved, Set<Identifier> visiting) {
        if (resolved.containsKey(tag)) return resolved.get(tag);
        if (!visiting.add(tag)) {
            LOGGER.error("Tag {} of {} contains itself", tag, registry.key().identifier());
            return null;
        }
        Set<Holder<T>> members = new LinkedHashSet<>();
        for (JsonElement value : raw.getOrDefault(tag, List.of())) {
            boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required")
                    || value.getAsJsonObject().get("required").getAsBoolean();
            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
            if (id.startsWith("#")) {
                Identifier nested = Identifier.parse(id.substring(1));
                Set<Holder<T>> inner = raw.containsKey(nested) ? resolve(registry, nested, raw, resolved, visiting) : null;
                if (inner != null) {
                    members.addAll(inner);
                    continue;
                }
            } else {
                var holder = registry.get(Identifier.parse(id));
                if (holder.isPresent()) {
                    members.add(holder.get());
                    continue;
                }
            }
            if (required) {
                LOGGER.error("Tag {} of {} names {}, which doesn't exist", tag, registry.key().identifier(), id);
                resolved.put(tag, null);
                return null;
            }
        }
        resolved.put(tag, members);
        return members;
    }
}
