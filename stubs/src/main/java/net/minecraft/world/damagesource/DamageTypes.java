// Stand-in for Minecraft's DamageTypes: keys of vanilla damage types.
package net.minecraft.world.damagesource;

import java.util.function.BiConsumer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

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
        registrar.accept(GENERIC, new DamageType("generic", 0.0f));
        registrar.accept(IN_FIRE, new DamageType("inFire", 0.1f));
        registrar.accept(ON_FIRE, new DamageType("onFire", 0.0f));
        registrar.accept(MAGIC, new DamageType("magic", 0.0f));
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }
}
