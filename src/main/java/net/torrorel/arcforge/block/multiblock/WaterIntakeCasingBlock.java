/*
 * Sets up the water intake casing: it builds one cube structure of this casing whose controller
 * entity is WaterIntakeBlockEntity, and hands CubeCasingBlock the entity factory and a supplier of
 * that structure.
 */
package net.torrorel.arcforge.block.multiblock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.torrorel.arcforge.blockentity.multiblock.WaterIntakeBlockEntity;
import net.torrorel.arcforge.multiblock.CubeMultiblockStructure;
import net.torrorel.arcforge.registry.ModBlocks;

/** The Water Intake's casing: a 3×3×3 cube of it standing on water pumps from below. */
public class WaterIntakeCasingBlock extends CubeCasingBlock {
    /**
     * A single static structure shared by every casing of this kind.
     */
    public static final CubeMultiblockStructure<WaterIntakeBlockEntity> STRUCTURE =
            new CubeMultiblockStructure<>(ModBlocks.WATER_INTAKE_CASING, WaterIntakeBlockEntity.class);

    public WaterIntakeCasingBlock(BlockBehaviour.Properties properties) {
        super(WaterIntakeBlockEntity::new, () -> STRUCTURE, properties);
    }
}
