// Stand-in for NeoForge's DataMapLoader: reads the registered data maps from the data packs.
package net.neoforged.neoforge.registries.datamaps;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each file {@code data/<ns>/data_maps/<registry path>/<type path>.json} holds
 * {@code {"values": {"ns:id": value, "#ns:tag": value}}}; later files override earlier entries. The values
 * answer {@link Holder#getData}.
 */
public final class DataMapLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("DataMapLoader");
    private static final Map<Identifier, DataMapType<?, ?>> TYPES = new LinkedHashMap<>();
    private static final Map<DataMapType<?, ?>, Map<ResourceKey<?>, Object>> VALUES = new HashMap<>();

    static {
        Holder.Reference.setDataMapLookup((holder, type) -> VALUES.getOrDefault(type, Map.of()).get(holder.key()));
    }

    private DataMapLoader() {
    }

    static synchronized void register(DataMapType<?, ?> type) {
        if (TYPES.putIfAbsent(type.id(), type) != null) {
            throw new IllegalArgumentException("Duplicate data map type " + type.id());
        }
    }

    /** Reads the values of every registered type. */
    public static synchronized void load(ResourceManager resources, RegistryAccess registries) {
        VALUES.clear();
        DynamicOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);
        for (DataMapType<?, ?> type : TYPES.values()) {
            VALUES.put(type, load(resources, registries, ops, type));
        }
    }

    private static <R, T> Map<ResourceKey<?>, Object> load(ResourceManager resources, RegistryAccess registries,
            DynamicOps<JsonElement> ops, DataMapType<R, T> type) {
        Registry<R> registry = registries.lookupOrThrow(type.registryKey());
        Identifier registryId = type.registryKey().identifier();
        String file = "data_maps/" + (registryId.getNamespace().equals("minecraft") ? "" : registryId.getNamespace() + "/")
                + registryId.getPath() + "/" + type.id().getPath() + ".json";
        Map<ResourceKey<?>, Object> values = new HashMap<>();
        for (Map.Entry<Identifier, Resource> entry : resources.listResources("data_maps",
                id -> id.getPath().equals(file) && id.getNamespace().equals(type.id().getNamespace())).entrySet()) {
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Only the "values" object is read. The "replace" flag and "remove" list that
                // NeoForge honours are ignored here, so later files override earlier entries one
                // by one but never drop them.
                for (Map.Entry<String, JsonElement> value : json.getAsJsonObject("values").entrySet()) {
                    T parsed = type.codec().parse(ops, value.getValue()).getOrThrow();
                    String key = value.getKey();
                    if (key.startsWith("#")) {
                        for (Holder<R> holder : registry.getTagOrEmpty(TagKey.create(type.registryKey(), Identifier.parse(key.substring(1))))) {
                            holder.unwrapKey().ifPresent(id -> values.put(id, parsed));
                        }
                    } else {
                        values.put(ResourceKey.create(type.registryKey(), Identifier.parse(key)), parsed);
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read data map {} from {}", type.id(), entry.getKey(), e);
            }
        }
        return values;
    }
}
