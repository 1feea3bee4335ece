package net.torrorel.arcforge.blockentity.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.torrorel.arcforge.block.storage.StorageBlock;
import net.torrorel.arcforge.conduit.ConduitConnectable;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.heat.HeatBuffer;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;

import org.jspecify.annotations.Nullable;

/**
 * A Heat Cell: stores heat and moves it only through its configured faces, taking in on INPUT faces and giving out on
 * OUTPUT faces, up to its tier's {@link ConduitTier#heatCellRate()} per call. Its front faces north.
 */
public class HeatCellBlockEntity extends BlockEntity implements ConduitConnectable {
    /** The temperature of a full cell, in °C. */
    private static final int MAX_TEMPERATURE = 2000;

    private final int rate;
    private final HeatBuffer heat;
    private final SideConfig sides = new SideConfig(SideMode.NONE, SideMode.NONE, SideMode.NONE, SideMode.NONE,
            SideMode.NONE, SideMode.NONE);
    /** The handler of OUTPUT faces: gives heat out, takes none in. */
    private final HeatHandler outlet;

    public HeatCellBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.HEAT_CELL.get(), pos, state);
        ConduitTier tier = state.getBlock() instanceof StorageBlock storage ? storage.getTier() : ConduitTier.WROUGHT;
        this.rate = tier.heatCellRate();
        this.heat = new HeatBuffer(rate * 200, MAX_TEMPERATURE, this::setChanged);
        this.outlet = heat.output(rate, taken -> { });
    }

    public HeatBuffer getHeat() {
        return heat;
    }

    public void setSideMode(RelativeSide side, SideMode mode) {
        sides.set(side, mode);
        setChanged();
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
        }
    }

    /** The heat handler of a world face: taking in on INPUT, giving out on OUTPUT, none elsewhere. */
    public @Nullable HeatHandler getHeatHandler(@Nullable Direction side) {
        SideMode mode = side == null ? SideMode.NONE : sides.get(Direction.NORTH, side);
        return mode == SideMode.INPUT ? heat.input(rate) : mode == SideMode.OUTPUT ? outlet : null;
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        SideMode mode = sides.get(Direction.NORTH, side);
        return type != ConduitType.THERMAL ? ConnectionMode.NONE
                : mode == SideMode.INPUT ? ConnectionMode.INPUT : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        heat.deserialize(input);
        sides.deserialize(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        heat.serialize(output);
        sides.serialize(output);
    }
}
