// Stand-in for Minecraft's FeatureConfiguration: the marker for a feature's configuration.
package net.minecraft.world.level.levelgen.feature.configurations;

/** The configuration a feature is placed with. */
public interface FeatureConfiguration {
}
