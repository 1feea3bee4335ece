package net.torrorel.arcforge.blockentity.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.block.machine.FlareStackBlock;
import net.torrorel.arcforge.conduit.ConduitConnectable;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.nuclear.Corrosion;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.steam.Gases;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;

import org.jspecify.annotations.Nullable;

/**
 * The server half of the flare stack. It takes gas from any side but the top, burns it off over
 * time, and lights its own block while it is flaring. The flame jumps up with the flow and fades
 * slowly after it drops.
 */
public class FlareStackBlockEntity extends BlockEntity implements ConduitConnectable {
    /** Smallest flame change worth sending to the clients. */
    private static final float FLAME_STEP = 0.05F;

    /**
     * Gas-only tank that refuses corrosive fluids; every change marks the block entity dirty.
     */
    private final FilteredFluidTank tank;
    private final ResourceHandler<FluidResource> input;
    /** mB drained on the most recent tick. */
    private int burnt;
    /**
     * Eased flame scale from 0 to 1, set each server tick and on load.
     */
    private float flame;
    /** The flame last told to the clients, to throttle update packets. */
    private float syncedFlame = -1.0F;

    public FlareStackBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.FLARE_STACK.get(), pos, state);
        this.tank = new FilteredFluidTank(
                ArcforgeConfig.FLARE_TANK_CAPACITY.getAsInt(),
                resource -> Gases.isGas(resource) && !Corrosion.isCorrosive(resource),
                this::setChanged);
        this.input = new AutomationResourceHandler<>(tank, index -> true, index -> false);
    }

    public void serverTick(ServerLevel level) {
        // Reset first, so a tick with an empty tank reads as zero burnt and the flame target falls
        // to zero.
        burnt = 0;
        if (tank.getAmount() > 0) {
            int rate = ArcforgeConfig.FLARE_RATE.getAsInt();
            try (var tx = Transaction.openRoot()) {
                // Asks for at most the configured rate and never more than is stored. With rate 10
                // and 4 mB left, it asks for 4.
                burnt = tank.extract(0, tank.getResource(0), Math.min(rate, tank.getAmount()), tx);
                tx.commit();
            }
            setChanged();

            // Reported once every 20 game ticks, and only on a tick that actually burnt gas.
            if (burnt > 0 && level.getGameTime() % 20L == 0L) {
                ArcforgeAdvancements.produced(this, ItemStack.EMPTY, null, "flaring");
            }
        }

        // Jumps straight up to the target, and fades down toward it by a small step each tick.
        float target = Math.min(
                1.0F,
                (float) burnt / Math.max(1, ArcforgeConfig.FLARE_RATE.getAsInt())
                        * 4.0F);
        // Burning a quarter of the rate already gives full flame: rate 100 and burnt 10 give 0.4.
        // Falling by 0.02 per tick, a full flame takes 50 ticks to fade, and Math.max stops it
        // from dropping below the target.
        flame = target > flame ? target : Math.max(target, flame - 0.02F);

        BlockState state = getBlockState();
        boolean lit = flame > 0.0F;
        // The block is set only when lit changes, so a steady flame causes no block update each
        // tick. Flag 3 notifies neighbours and clients.
        if (state.getValue(FlareStackBlock.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(FlareStackBlock.LIT, lit), Block.UPDATE_ALL);
        }

        // Only tell the clients when the flame shows a real change, and always once it reaches zero.
        if (Math.abs(flame - syncedFlame) >= FLAME_STEP || (flame == 0.0F && syncedFlame != 0.0F)) {
            // The -1 start means the first tick always sends. The zero clause catches a fade that
            // ends less than one step above zero.
            syncedFlame = flame;
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /** The flame's current scale, eased so it fades slowly after the gas stops. */
    public float getFlame() {
        // Returns the last synced value, so server and client read the same flame. The -1 start
        // reads as 0.
        return Math.max(0.0F, syncedFlame);
    }

    public int getBurnt() {
        return burnt;
    }

    public FilteredFluidTank getTank() {
        return tank;
    }

    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable Direction side) {
        // No handler on the top face, which matches the conduit rule below.
        return side == Direction.UP ? null : input;
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        return type == ConduitType.GAS && side != Direction.UP ? ConnectionMode.INPUT : ConnectionMode.NONE;
    }

    public AABB getRenderBox() {
        // Reaches nine blocks up and one block out on each horizontal side, to cover the flame
        // drawn above the block.
        return new AABB(worldPosition).expandTowards(0, 9.0, 0).inflate(1, 0, 1);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        tank.deserialize(input.childOrEmpty("tank"));
        syncedFlame = input.getFloatOr("flame", 0.0F);
        // Both take the saved value, so a client that loads an update packet shows the same flame.
        flame = syncedFlame;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        tank.serialize(output.child("tank"));
        // Clamped so the -1 start is never written out.
        output.putFloat("flame", Math.max(0.0F, syncedFlame));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // This tag carries the tank and the flame, and the update packet sends it.
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
