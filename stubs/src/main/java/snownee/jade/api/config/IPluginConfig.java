// Stand-in for Jade's IPluginConfig: the player's on/off settings per provider or option.
package snownee.jade.api.config;

import net.minecraft.resources.Identifier;

/** Reads a boolean option by key. */
@FunctionalInterface
public interface IPluginConfig {
    boolean get(Identifier key);
}
