// Stand-in for Jade's IJadeProvider: a provider identified by a uid.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

/** A Jade provider; its uid names it in config and server data. */
public interface IJadeProvider {
    Identifier getUid();
}
