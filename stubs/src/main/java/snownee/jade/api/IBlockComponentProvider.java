// Stand-in for Jade's IBlockComponentProvider: adds tooltip lines for a looked-at block on the client.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

/** Client-side provider of a block's tooltip lines. */
public interface IBlockComponentProvider extends IJadeProvider {
    void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);
}
