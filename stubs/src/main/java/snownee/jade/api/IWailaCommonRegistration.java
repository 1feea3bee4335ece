// Stand-in for Jade's IWailaCommonRegistration: where server-data providers are registered.
package snownee.jade.api;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Registers server-data providers by block-entity class. */
public interface IWailaCommonRegistration {
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass);
}
