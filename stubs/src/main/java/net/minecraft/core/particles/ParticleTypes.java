// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mod names.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla particle kinds the mod uses, registered in {@code BuiltInRegistries.PARTICLE_TYPE}. */
public final class ParticleTypes {
    /**
     * Only these seven kinds are registered here; vanilla ParticleTypes registers many more.
     */
    public static final SimpleParticleType ASH = simple("ash");
    public static final SimpleParticleType CLOUD = simple("cloud");
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>(false) {
    });
    public static final SimpleParticleType FALLING_WATER = simple("falling_water");
    public static final SimpleParticleType LARGE_SMOKE = simple("large_smoke");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SQUID_INK = simple("squid_ink");

    private ParticleTypes() {
    }

    private static SimpleParticleType simple(String name) {
        return register(name, new SimpleParticleType(false));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), type);
    }
}
