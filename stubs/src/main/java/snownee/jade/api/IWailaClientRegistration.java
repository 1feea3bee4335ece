// Stand-in for Jade's IWailaClientRegistration: where client tooltip providers are registered.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

/** Registers tooltip providers by block class. */
public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
