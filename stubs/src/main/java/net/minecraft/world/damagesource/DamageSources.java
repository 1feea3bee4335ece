// Stand-in for Minecraft's DamageSources: makes damage sources from the level's damage-type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/** Damage sources looked up in a level's damage-type registry. */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registryAccess) {
        this.damageTypes = registryAccess.lookupOrThrow(Registries.DAMAGE_TYPE);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(damageTypes.getOrThrow(key));
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }
}
