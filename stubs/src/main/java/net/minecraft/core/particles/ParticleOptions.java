// Stand-in for Minecraft's ParticleOptions: a particle with its parameters.
package net.minecraft.core.particles;

/** A particle to show, with its parameters. The stand-in host does not draw particles. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
