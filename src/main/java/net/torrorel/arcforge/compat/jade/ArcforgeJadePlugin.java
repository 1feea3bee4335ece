package net.torrorel.arcforge.compat.jade;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.torrorel.arcforge.block.logistics.WiredMachineLinkBlock;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/** Hands Arcforge's Jade rows to Jade: each server data provider, and the client component that shares its id. */
@WailaPlugin
public final class ArcforgeJadePlugin implements IWailaPlugin {
    @Override
    public void register(IWailaCommonRegistration registration) {
        // Every block entity: each provider picks its own, resolves parts to their controller, and also answers for
        // blocks without a block entity (well heads, corium, fallout, structure parts).
        for (IServerDataProvider<BlockAccessor> provider : List.<IServerDataProvider<BlockAccessor>>of(
                MachineLinkProviders.Port.INSTANCE, NuclearProvider.INSTANCE, NuclearSafetyProvider.INSTANCE,
                OilfieldProvider.INSTANCE, OutputLimitProvider.INSTANCE, RefineryProvider.INSTANCE,
                VesselProvider.INSTANCE, WaterIntakeProvider.INSTANCE)) {
            registration.registerBlockDataProvider(provider, BlockEntity.class);
        }
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(MachineLinkProviders.Link.INSTANCE, WiredMachineLinkBlock.class);
        for (IBlockComponentProvider component : List.<IBlockComponentProvider>of(
                MachineLinkProviders.Port.Client.INSTANCE, NuclearProvider.Client.INSTANCE,
                NuclearSafetyProvider.Client.INSTANCE, OilfieldProvider.Client.INSTANCE,
                OutputLimitProvider.Client.INSTANCE, RefineryProvider.Client.INSTANCE,
                VesselProvider.Client.INSTANCE, WaterIntakeProvider.Client.INSTANCE)) {
            registration.registerBlockComponent(component, Block.class);
        }
    }
}
