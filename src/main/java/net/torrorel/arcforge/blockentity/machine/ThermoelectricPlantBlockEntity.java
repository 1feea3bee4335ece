package net.torrorel.arcforge.blockentity.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

/** The thermoelectric plant's block entity; its work is not written yet, so it stays idle and unlit. */
public class ThermoelectricPlantBlockEntity extends BlockEntity {
    public ThermoelectricPlantBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.THERMOELECTRIC_PLANT.get(), pos, state);
    }

    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
    }
}
