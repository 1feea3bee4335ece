package net.torrorel.arcforge.block.storage;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.torrorel.arcforge.conduit.ConduitTier;

/** A storage block of one tier: cells, cylinders and the creative stores, whose block entity reads the tier. */
public class StorageBlock extends BaseEntityBlock {
    private final ConduitTier tier;
    private final boolean creative;
    private final Supplier<? extends BlockEntityType<?>> type;

    public StorageBlock(ConduitTier tier, boolean creative, Supplier<? extends BlockEntityType<?>> type,
            BlockBehaviour.Properties properties) {
        super(properties);
        this.tier = tier;
        this.creative = creative;
        this.type = type;
    }

    public ConduitTier getTier() {
        return tier;
    }

    /** A creative store never runs dry and never fills up. */
    public boolean isCreative() {
        return creative;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return type.get().create(pos, state);
    }
}
