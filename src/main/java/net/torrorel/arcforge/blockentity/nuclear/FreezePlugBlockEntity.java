package net.torrorel.arcforge.blockentity.nuclear;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.torrorel.arcforge.block.nuclear.FreezePlugBlock;
import net.torrorel.arcforge.block.nuclear.NuclearEntityBlock;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;

/**
 * The fail-safe barrier.
 * <p>
 * While powered it holds the block frozen.  It melts when the salt above it
 * exceeds the melting point or it goes {@link #THAW_TICKS} ticks without
 * power, and refreezes after {@link #REFREEZE_TICKS} powered ticks with the
 * salt well below the melting point.
 */
public class FreezePlugBlockEntity extends NuclearBlockEntity implements NuclearEntityBlock.ServerTicking {

    /**
     * Energy drawn on each watch call. The 40,000 buffer covers 2,000 ticks of holding.
     */
    public static final int ENERGY = 20;
    public static final int THAW_TICKS = 200;
    public static final int REFREEZE_TICKS = 200;

    private final ConsumerEnergyHandler energy = new ConsumerEnergyHandler(
        40_000, 200, this::setChanged);

    private int unpowered;
    private int cooled;

    /** Game time of the last call to {@link #watch}. */
    private long watched = Long.MIN_VALUE;

    public FreezePlugBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.FREEZE_PLUG.get(), pos, state);
    }

    public EnergyHandler getEnergyHandler() {
        return energy;
    }

    public ConsumerEnergyHandler getEnergy() {
        return energy;
    }

    public boolean isMelted() {
        return getBlockState().getValue(FreezePlugBlock.MELTED);
    }

    /** Called by the tank above every tick with its salt temperature. */
    public void watch(ServerLevel level, double saltCelsius) {
        watched = level.getGameTime();
        // Energy is drawn on every call, melted or not. A failed draw counts as one more unpowered
        // tick.
        boolean powered = energy.consume(ENERGY);
        unpowered = powered ? 0 : unpowered + 1;
        boolean melted = isMelted();
        // The melt point is a strict limit, and unpowered ticks must be consecutive. At 20 ticks a
        // second, 200 ticks is ten seconds without power.
        if (!melted && (saltCelsius > ArcforgeConfig.FREEZE_PLUG_MELT.getAsDouble()
            || unpowered >= THAW_TICKS)) {
            set(level, true);
            level.playSound(null, worldPosition, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 1f, 0.6f);
        } else if (melted) {
            // Refreezing needs consecutive powered ticks with salt more than 150 below the melt
            // point, and any miss resets the count. With a melt point of 450, the salt must stay
            // under 300 for 200 ticks.
            cooled = powered
                && saltCelsius < ArcforgeConfig.FREEZE_PLUG_MELT.getAsDouble() - 150 ? cooled + 1 : 0;
            if (cooled >= REFREEZE_TICKS) {
                set(level, false);
            }
        }
    }

    /** Melts the plug outright. */
    public void melt(ServerLevel level) {
        if (!isMelted()) {
            set(level, true);
            level.playSound(null, worldPosition, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 1f, 0.6f);
        }
    }

    @Override
    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // When the tank has stopped calling, keep watching on its own with cold salt.
        if (level.getGameTime() > watched + 1) {
            watch(level, -1);
            // Its own reading doesn't count as the tank's call, so it keeps watching every tick.
            watched = Long.MIN_VALUE;
        }
    }

    private void set(ServerLevel level, boolean melted) {
        // Every state change restarts the refreeze count.
        cooled = 0;
        level.setBlock(worldPosition, getBlockState().setValue(FreezePlugBlock.MELTED, melted), Block.UPDATE_ALL);
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        energy.deserialize(in.childOrEmpty("energy"));
        unpowered = in.getIntOr("unpowered", 0);
        cooled = in.getIntOr("cooled", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        energy.serialize(out.child("energy"));
        out.putInt("unpowered", unpowered);
        out.putInt("cooled", cooled);
    }
}
