// Stand-in for Minecraft's DamageTypes: keys of vanilla damage types.
package net.minecraft.world.damagesource;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Keys of the vanilla damage types. */
public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> IN_FIRE = key("in_fire");
    public static final ResourceKey<DamageType> ON_FIRE = key("on_fire");
    public static final ResourceKey<DamageType> MAGIC = key("magic");

    private DamageTypes() {
    }

    /** Hands each vanilla damage type to the registrar (the level's damage-type registry is filled this way). */
    public static void bootstrap(BiConsumer<ResourceKey<DamageType>, DamageType> registrar) {
        // Only four types are registered, through a plain registrar. Minecraft's bootstrap takes a
        // BootstrapContext and registers every vanilla damage type.
        registrar.accept(GENERIC, new DamageType("generic", 0.0f));
        registrar.accept(IN_FIRE, new DamageType("inFire", 0.1f));
        registrar.accept(ON_FIRE, new DamageType("onFire", 0.0f));
        registrar.accept(MAGIC, new DamageType("magic", 0.0f));
    }

    /** Registers every {@code data/<ns>/damage_type/<name>.json} into the damage-type registry. */
    public static void load(ResourceManager resources, RegistryAccess registries) {
        // Minecraft's DamageTypes has no such method; the game fills this registry from data packs
        // with its registry loader. This stub parses the JSON files itself.
        MappedRegistry<DamageType> registry = (MappedRegistry<DamageType>) registries.lookupOrThrow(Registries.DAMAGE_TYPE);
        for (Map.Entry<Identifier, Resource> entry
                : resources.listResources("damage_type", id -> id.getPath().endsWith(".json")).entrySet()) {
            Identifier file = entry.getKey();
            String path = file.getPath().substring("damage_type/".length(), file.getPath().length() - ".json".length());
            try (Reader reader = entry.getValue().openAsReader()) {
                DamageType type = DamageType.DIRECT_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader))
                        .getOrThrow();
                registry.register(ResourceKey.create(Registries.DAMAGE_TYPE,
                        Identifier.fromNamespaceAndPath(file.getNamespace(), path)), type);
            } catch (IOException e) {
                throw new UncheckedIOException("Couldn't read damage type " + file, e);
            }
        }
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }
}
