package net.torrorel.arcforge.blockentity.logistics;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.torrorel.arcforge.block.logistics.HeatPipeBlock;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModCapabilities;

import org.jspecify.annotations.Nullable;

/**
 * The BlockEntity of every heat pipe cell. The cell at a run's negative end acts as controller:
 * once per tick it transfers heat between the two heat handlers capping the run, with a
 * per-block efficiency loss.
 */
public class HeatPipeBlockEntity extends BlockEntity {
    /** Temperature step (°C) that separates glow colors; only crossing one refreshes the block. */
    private static final int GLOW_STEP = 50;
    /** EMA factor smoothing the per-tick transfer (~10 ticks to settle). */
    private static final double RATE_SMOOTHING = 0.1;

    /**
     * A value of -1 means the run has not been measured yet; 0 means no terminated run was found.
     */
    private int length = -1;
    private double rate;
    /** Temperature the run is carrying (20 °C when idle). */
    private int carrying = 20;
    /** The glow "tier" (celsius / 50) last sent to clients; Integer.MIN_VALUE forces a first sync. */
    private int syncedGlow = Integer.MIN_VALUE;
    /** Synced to clients so every cell can pick its glow color from the carried temperature. */
    private int glowCelsius;

    public HeatPipeBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntityTypes.HEAT_PIPE.get(), pos, state);
    }

    /** Invalidate the measured run length; the next tick re-scans. */
    public void structureChanged() {
        length = -1;
        syncedGlow = Integer.MIN_VALUE;
    }

    public void serverTick(final ServerLevel level, final BlockPos pos, final BlockState state) {
        // Only the cell at the negative end runs the transfer. The other cells just hold glow
        // data.
        if (!state.getValue(HeatPipeBlock.NEG_END)) return;
        final Direction.Axis axis = state.getValue(HeatPipeBlock.AXIS);
        final Direction back = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE);
        final Direction forward = back.getOpposite();
        // The length is cached. A rescan happens only after structureChanged or a failed scan.
        if (length < 0) length = findLength(level, pos, axis);

        int moved = 0;
        int celsius = 20;
        if (length > 0) {
            // far is the last pipe cell. Example: with length 3, far is pos+2 and the second
            // handler sits at pos+3.
            final BlockPos far = pos.relative(forward, length - 1);
            // Each handler is queried on the side that faces into the pipe.
            final HeatHandler first = handlerAt(level, pos.relative(back), forward);
            final HeatHandler second = handlerAt(level, far.relative(forward), back);
            if (first != null && second != null) {
                final int ta = first.getTemperature();
                final int tb = second.getTemperature();
                if (ta != tb) {
                    final HeatHandler hot = ta > tb ? first : second;
                    final HeatHandler cold = ta > tb ? second : first;
                    moved = transfer(hot, cold, efficiency(length));
                    if (moved > 0) {
                        // The glow follows the hotter end, and only while heat actually moves.
                        celsius = Math.max(ta, tb);
                    }
                }
            }
        } else {
            // No terminated run found; re-scan next tick.
            length = -1;
        }
        // This is an EMA. Example: starting from 0 with 100 moved each tick, the rate reads 10,
        // then 19, then about 27.
        rate += (moved - rate) * RATE_SMOOTHING;
        // Snapping to zero stops an idle pipe from showing a slowly fading, non-zero rate.
        if (moved == 0 && rate < 0.5) rate = 0;
        carrying = celsius;
        // When nothing moved, the glow gets 0, which clears LIT.
        updateGlow(level, pos, forward, moved > 0 ? celsius : 0);
    }

    private static @Nullable HeatHandler handlerAt(final ServerLevel level, final BlockPos pos, final Direction side) {
        // A handler in an unloaded chunk counts as absent, so that end stops the transfer.
        return level.isLoaded(pos) ? level.getCapability(ModCapabilities.HEAT, pos, side) : null;
    }

    /** Moves one tick's worth of heat from {@code hot} to {@code cold} through a losing pipe. */
    static int transfer(final HeatHandler hot, final HeatHandler cold, final double efficiency) {
        if (efficiency <= 0.0) return 0;
        // Both sides are simulated first and then committed. Example: 100 offered at 0.8
        // efficiency asks for 80; if room is 50, 63 is drawn and 50 arrives.
        final int offered = hot.extractHeat(ArcforgeConfig.HEAT_PIPE_RATE.getAsInt(), true);
        if (offered <= 0) return 0;
        final int room = cold.receiveHeat((int) Math.floor(offered * efficiency), true);
        if (room <= 0) return 0;
        // Bound extraction so the receiver never takes more than its stated room.
        final int draw = (int) Math.min(offered, Math.ceil(room / efficiency));
        final int drawn = hot.extractHeat(draw, false);
        // The min keeps the commit within the simulated room even when floor and ceil rounding
        // differ.
        return cold.receiveHeat(Math.min(room, (int) Math.floor(drawn * efficiency)), false);
    }

    /** Share of heat that survives a pipe of the given length, never negative. */
    public static double efficiency(final int length) {
        // Example: with a loss of 5 per block, a length of 4 gives 0.8. A length of 20 or more
        // gives 0, and transfer then moves nothing.
        return Math.max(0.0, 1.0 - ArcforgeConfig.HEAT_PIPE_LOSS_PER_BLOCK.getAsDouble() / 100.0 * length);
    }

    /**
     * Counts the pipe cells from {@code start} (inclusive) towards the positive direction of
     * {@code axis}, requiring a positive-end cap within the configured maximum. Returns 0 if the
     * run is unterminated, broken or not loaded.
     */
    public static int findLength(final Level level, final BlockPos start, final Direction.Axis axis) {
        final Direction forward = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE);
        // At least one cell is checked even if the configured maximum is 0 or negative.
        final int max = Math.max(1, ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.getAsInt());
        for (int i = 0; i < max; i++) {
            final BlockPos at = start.relative(forward, i);
            if (!level.isLoaded(at)) return 0;
            final BlockState state = level.getBlockState(at);
            if (!(state.getBlock() instanceof HeatPipeBlock) || state.getValue(HeatPipeBlock.AXIS) != axis) {
                return 0;
            }
            // A single cell that is both ends gives length 1.
            if (state.getValue(HeatPipeBlock.POS_END)) return i + 1;
        }
        return 0;
    }

    /** Pushes a new carried temperature to the run's cells, refreshing the block only on a tier change. */
    private void updateGlow(final ServerLevel level, final BlockPos pos, final Direction forward, final int celsius) {
        // Integer division sets the tiers. Example: 149 is tier 2 and 150 is tier 3. Temperatures
        // that leave the pipe unlit use -1, so a lit tier 0 (21 to 49 °C) differs from idle.
        final int key = celsius > 20 ? celsius / GLOW_STEP : -1;
        if (key == syncedGlow) return;
        syncedGlow = key;
        // When length is 0, the controller cell is still updated.
        for (int i = 0; i < Math.max(1, length); i++) {
            final BlockPos at = pos.relative(forward, i);
            if (level.getBlockEntity(at) instanceof HeatPipeBlockEntity pipe) {
                pipe.setGlow(level, at, celsius);
            }
        }
    }

    private void setGlow(final Level level, final BlockPos at, final int celsius) {
        glowCelsius = celsius;
        setChanged();
        final BlockState state = getBlockState();
        // Only temperatures above 20 °C light the pipe, so idle pipes (0 or 20) stay dark.
        final boolean lit = celsius > 20;
        if (state.getValue(HeatPipeBlock.LIT) != lit) {
            // Changing LIT sends the new block state. Otherwise sendBlockUpdated alone resends the
            // glow data to clients.
            level.setBlock(at, state.setValue(HeatPipeBlock.LIT, lit), Block.UPDATE_CLIENTS);
        } else {
            level.sendBlockUpdated(at, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /** The measured run length (0 if not known). */
    public int getLength() {
        // This hides the -1 that means "not measured".
        return Math.max(0, length);
    }

    /** The smoothed per-tick rate of the last transfers. */
    public int getRate() {
        return (int) Math.round(rate);
    }

    /** The temperature the run is carrying (20 °C when idle). */
    public int getCarrying() {
        return carrying;
    }

    /** The controller of the run containing {@code pos}, or {@code null} if it forms no run. */
    public static @Nullable HeatPipeBlockEntity controllerOf(final Level level, final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof HeatPipeBlock)) return null;
        final Direction back = Direction.fromAxisAndDirection(state.getValue(HeatPipeBlock.AXIS), Direction.AxisDirection.NEGATIVE);
        BlockPos at = pos;
        // The walk goes backward up to the configured maximum. It stops at an unloaded position or
        // at any block that is not a pipe.
        for (int i = 0; i < ArcforgeConfig.HEAT_PIPE_MAX_LENGTH.getAsInt() && level.isLoaded(at); i++, at = at.relative(back)) {
            final BlockState here = level.getBlockState(at);
            if (!(here.getBlock() instanceof HeatPipeBlock)) return null;
            if (here.getValue(HeatPipeBlock.NEG_END)) {
                return level.getBlockEntity(at) instanceof HeatPipeBlockEntity pipe ? pipe : null;
            }
        }
        return null;
    }

    /** The carried temperature cached from the controller (client-side glow color source). */
    public int getGlowCelsius() {
        return glowCelsius;
    }

    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        final int before = glowCelsius;
        glowCelsius = input.getIntOr("glow", 0);
        // On the client, a redraw is requested only when the glow tier changes.
        if (level != null && level.isClientSide() && before / GLOW_STEP != glowCelsius / GLOW_STEP) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("glow", glowCelsius);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // Only the custom data (glow) is sent, which is all the client needs for coloring.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
