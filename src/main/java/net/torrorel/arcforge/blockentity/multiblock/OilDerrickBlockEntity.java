/*
 * Runs the controller of a drilling rig. A pending scan finds or drops the rig. While the rig is
 * formed, each server tick advances one step toward a target depth, which comes from the cavern
 * ceiling or deposit under the bore; drilling uses energy, water and steel pipes. On reaching the
 * target, strike turns the rig into items, places a well head at the bore and removes the
 * controller. The rig, depth, progress, lined and bore fields are saved, loaded and read by the
 * menu through data. Ladder, climb and collision geometry come from a model frame, cached per
 * facing.
 */
package net.torrorel.arcforge.blockentity.multiblock;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.block.multiblock.WellHeadBlock;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.multiblock.OilDerrickMenu;
import net.torrorel.arcforge.multiblock.DerrickLayout;
import net.torrorel.arcforge.multiblock.ModelFrame;
import net.torrorel.arcforge.multiblock.MultiblockAutomation;
import net.torrorel.arcforge.multiblock.MultiblockEffects;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.multiblock.OilfieldStructures;
import net.torrorel.arcforge.multiblock.ShapedPlant;
import net.torrorel.arcforge.oil.OilCavern;
import net.torrorel.arcforge.oil.OilCaverns;
import net.torrorel.arcforge.oil.OilDeposits;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The derrick is a multiblock ({@linkplain
 * net.torrorel.arcforge.multiblock.OilfieldStructures#findRig scanned}
 * by the controller) that drills downward: each pipe in the slot lines
 * {@code DERRICK_BLOCKS_PER_PIPE} blocks, and reaching the target depth
 * strikes the deposit &mdash; the rig dismantles into items and a well
 * head takes the bore.
 */
public class OilDerrickBlockEntity extends MachineBlockEntity implements ShapedPlant {
    /**
     * The pipe slot is the only slot; MACHINE_SLOTS is the slot count handed to the super
     * constructor.
     */
    public static final int SLOT_PIPES = 0;
    public static final int MACHINE_SLOTS = 1;

    /** No upgrades. */
    public static final Set<UpgradeType> UPGRADES = EnumSet.noneOf(UpgradeType.class);

    /**
     * The modes a face may be set to; pipes and water enter on INPUT faces and energy on ENERGY
     * faces.
     */
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.ENERGY);
    /**
     * Redstone is read every tenth game tick only, and powered keeps the last reading in between.
     */
    private static final int REDSTONE_CHECK_INTERVAL = 10;
    /**
     * Slot filter passed to the super constructor: only steel pipes, and only in the pipe slot.
     */
    public static boolean isItemValid(int slot, ItemResource resource) {
        return slot == SLOT_PIPES && resource.is(ModItems.STEEL_PIPE.get());
    }

    /**
     * Pipes still needed to line the rest of the column beyond what the
     * current {@linkplain ArcforgeConfig#DERRICK_BLOCKS_PER_PIPE pipe}
     * already lines.
     */
    public int pipesNeeded() {
        // Ceiling division of the unlined blocks by blocks per pipe. For example, with target 20,
        // depth 5, lined 3 and 4 per pipe, left is 12 and (12+3)/4 gives 3 pipes; once depth plus
        // lined passes the target, left clamps to 0.
        int perPipe = ArcforgeConfig.DERRICK_BLOCKS_PER_PIPE.getAsInt();
        int left = Math.max(0, target - depth - lined);
        return (left + perPipe - 1) / perPipe;
    }

    /** The formed rig, or {@code null} while the structure is not assembled. */
    private OilfieldStructures.@Nullable Rig rig;
    /** A {@link #requestCheck}: {@link #updateFormed} on the next tick. */
    private boolean checkRequested = true;
    // The last redstone-signal reading.
    private boolean powered;
    // State

    private final ConsumerEnergyHandler energy;
    /**
     * Accepts only fluids whose default state is in the water tag; drained as drilling mud while
     * drilling.
     */
    private final FilteredFluidTank water;

    /**
     * Wrapper over the water tank whose first predicate admits every slot and second admits none;
     * handed out for INPUT faces and unsided queries.
     */
    private final ResourceHandler<FluidResource> waterInput;
    /**
     * Wrapper over the item slots whose first predicate admits only the pipe slot and second
     * admits none.
     */
    private final ResourceHandler<ItemResource> pipeInput;

    /**
     * Menu values are computed from live state each time they are read; indices not listed read 0.
     */
    private final ContainerData data;

    /**
     * Blocks drilled so far on the current bore.
     */
    private int depth;
    /**
     * Blocks from the bore down to the strike level, recomputed on every drill call that finds a
     * deposit, and set to 0 when there is none.
     */
    private int target;
    /**
     * Ticks spent on the current block, reset to 0 when a block completes.
     */
    private int progress;
    /**
     * Blocks the current pipe can still line; 0 means the next drilling tick takes a pipe from the
     * slot.
     */
    private int lined;
    /**
     * The bore that depth, progress and lined belong to; updateFormed compares it with a found
     * rig's bore to keep or reset them.
     */
    private @Nullable BlockPos bore;
    /**
     * Last lit state passed through setRunning, so setLit is only called on a change.
     */
    private boolean running;
    /**
     * Energy drawn this tick: reset at the start of every serverTick and set only on a drilling
     * tick.
     */
    private int usage;
    /**
     * Ticked each formed server tick and saved and loaded with the rest of the state.
     */
    private final MultiblockPorts.Defaults portDefaults = new MultiblockPorts.Defaults(this);

    public OilDerrickBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.OIL_DERRICK.get(), pos, state,
                MACHINE_SLOTS, OilDerrickBlockEntity::isItemValid, UPGRADES,
                new SideConfig(SideMode.NONE, SideMode.NONE, SideMode.NONE,
                        SideMode.NONE, SideMode.NONE, SideMode.NONE),
                SIDE_MODES);

        // Capacities and input rate are read from config once, when the entity is built; every
        // change calls setChanged.
        energy = new ConsumerEnergyHandler(ArcforgeConfig.DERRICK_ENERGY_CAPACITY.getAsInt(),
                ArcforgeConfig.DERRICK_MAX_INPUT.getAsInt(), this::setChanged);
        water = new FilteredFluidTank(ArcforgeConfig.DERRICK_WATER_CAPACITY.getAsInt(),
                res -> res.getFluid().defaultFluidState().is(FluidTags.WATER), this::setChanged);

        waterInput = new AutomationResourceHandler<>(water, slot -> true, slot -> false);
        pipeInput = new AutomationResourceHandler<>(items, slot -> slot == SLOT_PIPES, slot -> false);

        data = new WideIntContainerData(OilDerrickMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                return switch (index) {
                    case OilDerrickMenu.DATA_ENERGY -> energy.getAmountAsInt();
                    case OilDerrickMenu.DATA_CAPACITY -> energy.getCapacityAsInt();
                    case OilDerrickMenu.DATA_USAGE -> usage;
                    case OilDerrickMenu.DATA_WATER -> water.getAmount();
                    case OilDerrickMenu.DATA_WATER_CAPACITY -> water.getCapacity();
                    case OilDerrickMenu.DATA_DEPTH -> depth;
                    case OilDerrickMenu.DATA_TARGET -> target;
                    case OilDerrickMenu.DATA_PROGRESS -> progress;
                    case OilDerrickMenu.DATA_TICKS_PER_BLOCK -> ArcforgeConfig.DERRICK_TICKS_PER_BLOCK.getAsInt();
                    case OilDerrickMenu.DATA_PIPES_NEEDED -> pipesNeeded();
                    // Status and redstone mode travel as enum ordinals, so the reader must map
                    // them back in the same enum order.
                    case OilDerrickMenu.DATA_STATUS -> status.ordinal();
                    case OilDerrickMenu.DATA_REDSTONE_MODE -> redstoneMode.ordinal();
                    case OilDerrickMenu.DATA_SIDE_CONFIG -> packedSides();
                    default -> 0;
                };
            }
        };
    }

    @Override
    public boolean isFormed() { return rig != null; }

    /** Flag the scan for the next tick. */
    @Override
    public void requestCheck() { checkRequested = true; }

    /** Re-scan now. */
    @Override
    public void checkNow() {
        // Only a server level scans; the flag is cleared before scanning, so a request raised
        // during the scan stays for the next tick.
        if (level instanceof ServerLevel serverLevel) {
            checkRequested = false;
            updateFormed(serverLevel);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Unform the rig when its controller is removed, freeing its parts.
        super.preRemoveSideEffects(pos, state);
        // The rig is cleared once its parts are unformed, so nothing later uses the stale
        // structure.
        if (level instanceof ServerLevel serverLevel && rig != null) {
            OilfieldStructures.unformRig(serverLevel, rig, pos);
            rig = null;
        }
    }

    /** Scan for the rig, forming or unforming its parts whenever it appears or vanishes. */
    private void updateFormed(ServerLevel level) {
        // An unchanged result, equal by equals or both null, returns early without unforming,
        // forming or sending updates.
        OilfieldStructures.Rig found = OilfieldStructures.findRig(level, worldPosition, rig);
        if (Objects.equals(found, rig)) return;
        // The old rig's parts are unformed before the new ones are formed, even when the two
        // overlap.
        if (rig != null) OilfieldStructures.unformRig(level, rig, null);
        // Progress carries over when the rig re-forms over the same bore;
        // a new bore starts the column from scratch
        if (found != null && !found.bore().equals(bore)) {
            // For example, a rig re-formed over bore A after reaching depth 12 keeps 12, while one
            // found over a new bore B starts again at depth 0 with no pipe lined.
            depth = 0;
            progress = 0;
            lined = 0;
            bore = found.bore();
        }
        rig = found;
        if (found != null) {
            // Parts are formed with the controller position, the front and both corners of the
            // footprint.
            OilfieldStructures.form(level, found.parts(), worldPosition, found.front(), found.min(), found.max());
            // Forming plays the effect over the footprint and grants the advancement.
            MultiblockEffects.formed(level, found.min(), found.max());
            ArcforgeAdvancements.formed(level, this, null);
        }
        // Running state resets; the next tick decides it again.
        setRunning(false);
        setChanged();
        // Sends the block update so clients receive the update tag with the new rig, which the
        // shapes and ladder checks use.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /** The formed rig, or {@code null} while the structure is not assembled. */
    public OilfieldStructures.@Nullable Rig getRig() { return rig; }

    // ShapedPlant
    @Override
    public Direction getStructureFacing() { return getFacing(); }
    @Override
    public BlockPos getMinCorner() {
        // Unformed, both corners collapse onto the controller block.
        return rig != null ? rig.min() : worldPosition;
    }
    @Override
    public BlockPos getMaxCorner() {
        return rig != null ? rig.max() : worldPosition;
    }
    @Override
    public boolean isPart(BlockPos pos) {
        return rig != null && rig.contains(pos);
    }

    public void serverTick(ServerLevel level) {
        // The pending scan runs first, so the rest of the tick sees the current rig.
        if (checkRequested) checkNow();
        // Cleared so that only a tick that actually drills reports energy use.
        usage = 0;
        if (rig == null) {
            status = MachineStatus.NOT_FORMED;
            setRunning(false);
            return;
        }
        portDefaults.tick(level, this);
        // Reads redstone when the game time is a multiple of 10; other ticks reuse powered.
        if (level.getGameTime() % REDSTONE_CHECK_INTERVAL == 0)
            powered = isPowered(level);

        // Status is the reason drill returned, such as NO_PIPE or DRILLING.
        status = drill(level);
        // strike sets the controller block to air, and setRunning must not then touch the removed
        // entity.
        if (isRemoved()) return; // the strike removed the derrick

        setRunning(status == MachineStatus.DRILLING);
    }

    /** Advance drilling by one tick, or report why not. */
    private MachineStatus drill(ServerLevel level) {
        // rig is non-null here because serverTick returns early when it is null.
        OilDeposits.Deposit deposit = OilDeposits.at(level, rig.bore());
        if (deposit == null) {
            target = 0;
            return MachineStatus.NO_OIL; // nothing to strike
        }

        BlockPos bore = rig.bore();
        OilCavern cavern = OilCaverns.cavernAt(level, deposit, bore);
        // Integer.MIN_VALUE marks "no cavern", which falls through to the deposit's own height.
        int top = cavern != null
                ? cavern.topAt(bore.getX(), bore.getZ()) : Integer.MIN_VALUE;
        boolean gas = false;
        // A cavern counts only when its top lies below the bore. For example, a bore at y 64 over
        // a top at y 20 gives target 44; the max of 1 keeps the target at least one block when the
        // deposit is at or above the bore.
        if (top != Integer.MIN_VALUE && top < bore.getY()) {
            // Strike the cavern ceiling under the bore. A gas-cap cavern that
            // holds no oil at its ceiling strikes gas instead, while any
            // gas remains.
            target = Math.max(1, bore.getY() - top);
            gas = deposit.gasCap() && !cavern.holdsOil(top)
                    && OilDeposits.get(level.getServer()).gasRemaining(deposit, level.getSeed()) > 0;
        } else {
            target = Math.max(1, bore.getY() - deposit.y());
        }
        // The strike check comes before the enable, redstone and resource checks, so a rig already
        // at its target strikes even when stopped or empty.
        if (depth >= target) {
            strike(level, gas);
            return MachineStatus.FINISHED; // the strike removed the entity
        }
        // Disabled control or a redstone mode that rejects the current reading returns the stopped
        // status without using anything.
        if (!controlState.isEnabled() || !redstoneMode.canRun(powered))
            return stoppedStatus();
        // A pipe must be in the column to make progress
        if (lined <= 0) {
            ItemStack pipes = items.getStack(SLOT_PIPES);
            if (pipes.isEmpty()) return MachineStatus.NO_PIPE;
        }
        int perTick = ArcforgeConfig.DERRICK_ENERGY_PER_TICK.getAsInt();
        if (energy.getAmountAsInt() < perTick) return MachineStatus.NO_POWER;
        int mud = ArcforgeConfig.DERRICK_WATER_PER_TICK.getAsInt();
        if (water.getAmount() < mud) return MachineStatus.NO_WATER;

        // A pipe is taken only after every check has passed, so a stalled tick costs nothing.
        if (lined <= 0) {
            ItemStack pipes = items.getStack(SLOT_PIPES);
            // Removes one pipe by replacing the stack; a single pipe becomes a count-0 stack,
            // which is empty.
            items.setStack(SLOT_PIPES, pipes.copyWithCount(pipes.getCount() - 1));
            // One pipe now lines the configured number of blocks, for example 4.
            lined = ArcforgeConfig.DERRICK_BLOCKS_PER_PIPE.getAsInt();
        }
        energy.consume(perTick);
        usage = perTick;
        // A mud rate of 0 skips the transaction; otherwise the amount is known to be present
        // because of the NO_WATER check above.
        if (mud > 0) {
            // Drilling mud drains on every drilling tick
            try (Transaction tx = Transaction.openRoot()) {
                water.extract(0, water.getResource(0), mud, tx);
                tx.commit();
            }
        }

        // For example, with 20 ticks per block the 20th drilling tick completes a block: depth
        // rises by 1 and the current pipe lines one fewer block.
        if (++progress >= ArcforgeConfig.DERRICK_TICKS_PER_BLOCK.getAsInt()) {
            progress = 0;
            depth++;
            lined--;
        }
        setChanged();
        return MachineStatus.DRILLING;
    }

    /**
     * The oil (or gas) is struck: the rig dismantles into its items, a
     * well head is placed at the bore, and the controller is removed.
     */
    private void strike(ServerLevel level, boolean gas) {
        // Kept in a local because rig is cleared before the parts are removed.
        OilfieldStructures.Rig struck = rig;
        if (struck == null) return;
        BlockPos bore = struck.bore();
        // Crude oil is always reported; gas is reported as well when the strike is a gas strike.
        ArcforgeAdvancements.produced(this, ItemStack.EMPTY, ModFluids.CRUDE_OIL.get(), "struck_oil");
        if (gas) ArcforgeAdvancements.produced(this, ItemStack.EMPTY, ModFluids.NATURAL_GAS.get(), "struck_gas");
        for (ServerPlayer player : ArcforgeAdvancements.nearby(level, bore)) {
            player.sendSystemMessage(Component.translatable(
                    gas ? "message.arcforge.oil_derrick.struck_gas" : "message.arcforge.oil_derrick.struck"));
        }
        rig = null; // drop the rig before clearing its parts
        List<ItemStack> handedBack = new ArrayList<>();
        int casings = 0;
        int frames = 0;
        // Refunds are counted from each part's block state at strike time; parts that are neither
        // frame nor casing become air with no refund.
        for (BlockPos pos : struck.parts()) {
            // The controller is refunded as its own item and removed last.
            if (pos.equals(worldPosition)) continue; // this block is removed below
            BlockState state = level.getBlockState(pos);
            if (state.is(ModBlocks.DERRICK_FRAME.get())) frames++;
            else if (state.is(ModBlocks.DERRICK_CASING.get())) casings++;
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        handedBack.add(new ItemStack(ModItems.DERRICK_CASING.get(), casings));
        handedBack.add(new ItemStack(ModItems.DERRICK_FRAME.get(), frames));
        handedBack.add(new ItemStack(ModItems.OIL_DERRICK_CONTROLLER.get()));
        // The well head takes the bore after the parts are cleared, with GAS marking a gas strike.
        level.setBlock(bore, ModBlocks.WELL_HEAD.get().defaultBlockState()
                .setValue(WellHeadBlock.GAS, gas),
                Block.UPDATE_ALL);

        for (ItemStack stack : handedBack) {
            // Zero-count stacks are empty and skipped, as for a rig without frames.
            if (!stack.isEmpty()) Block.popResource(level, bore.above(), stack);
        }
        level.playSound(null, bore, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, 0.6F, 0.6F);
        level.sendParticles(gas ? ParticleTypes.CLOUD : ParticleTypes.SQUID_INK,
                bore.getX() + 0.5, bore.getY() + 1.2, bore.getZ() + 0.5,
                40, 0.2, 1.2, 0.2, 0.15);
        // Removing the controller block removes this entity, which serverTick detects through
        // isRemoved.
        level.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Whether any part of the rig receives a redstone signal. */
    private boolean isPowered(ServerLevel level) {
        // A signal next to any single part powers the whole rig.
        for (BlockPos pos : rig.parts()) {
            if (level.hasNeighborSignal(pos)) return true;
        }
        return false;
    }

    private void setRunning(boolean running) {
        // No change means no setLit call.
        if (this.running == running) return;
        this.running = running;
        setLit(running);
    }

    @Override
    protected void setLit(boolean lit) {
        // Only an assembled rig lights up; turning off is always allowed.
        if (rig != null || !lit) super.setLit(lit);
    }

    // Accessors

    public ConsumerEnergyHandler getEnergy() { return energy; }

    public FilteredFluidTank getWater() { return water; }

    public int getDepth() { return depth; }

    public int getTarget() { return target; }

    public int getUsage() { return usage; }

    public int getProgress() { return progress; }

    public boolean isRunning() { return running; }

    /** Sets the drilled depth. */
    public void setDepth(int depth) {
        // Neither clamped nor checked against the target; the next drill call compares it and may
        // strike at once.
        this.depth = depth;
        setChanged();
    }

    // Render bounds covering the whole rig and the block below it.
    public AABB getRenderBox() {
        // Reaches one block below the minimum corner, grown by half a block on each side;
        // unformed, it is the controller block alone.
        return rig != null
                ? AABB.encapsulatingFullBlocks(rig.min().below(), rig.max()).inflate(0.5)
                : new AABB(worldPosition);
    }

    // Collision shapes per facing, built once.
    private static final Map<Direction, VoxelShape[]> SHAPES = new EnumMap<>(Direction.class);

    @Override
    public VoxelShape[] plantShapes() {
        OilfieldStructures.Rig shown = rig;
        // Unformed rigs get a new empty array, with no collision parts.
        if (shown == null) return new VoxelShape[0];
        synchronized (SHAPES) {
            return SHAPES.computeIfAbsent(shown.front(),
                    front -> frame(shown).shapes(DerrickLayout.solids()));
        }
    }

    // Packed local coordinates of the ladder blocks.
    private static final Set<Integer> LADDER = new HashSet<>();

    /** The rig's 3x9x3 model frame, facing away from its front. */
    public static ModelFrame frame(OilfieldStructures.Rig rig) {
        // Dimensions are 3, 9 and 3 blocks, oriented toward the side opposite the front.
        return ModelFrame.toward(rig.front().getOpposite(), 3, 9, 3);
    }

    @Override
    public @Nullable ModelFrame plantFrame() {
        return rig != null ? frame(rig) : null;
    }

    static {
        // Runs once at class load; it must come after LADDER's declaration, or LADDER would still
        // be null here.
        for (int[] block : DerrickLayout.ladderBlocks())
            LADDER.add(block[0] | block[1] << 8 | block[2] << 16);
    }

    /** Climbable boxes per facing, in rig-local block units, built once per facing. */
    private static final Map<Direction, List<AABB>> CLIMB = new EnumMap<>(Direction.class);

    /** Whether {@code pos} is one of the rig's ladder blocks. */
    public boolean isLadderAt(BlockPos pos) {
        OilfieldStructures.Rig shown = rig;
        // Positions outside the rig are never ladders, whatever their local offset.
        if (shown == null || !shown.contains(pos)) return false;
        BlockPos min = shown.min();
        // The world offset from the minimum corner is mapped through the frame into layout block
        // coordinates, then packed like the LADDER keys.
        int[] block = frame(shown).frameBlock(
                pos.getX() - min.getX(), pos.getY() - min.getY(), pos.getZ() - min.getZ());
        return LADDER.contains(block[0] | block[1] << 8 | block[2] << 16);
    }

    /** Whether {@code box} touches one of the rig's climb zones. */
    public boolean onLadder(AABB box) {
        OilfieldStructures.Rig shown = rig;
        if (shown == null) return false;
        List<AABB> zones;
        synchronized (CLIMB) {
            // Built on first use for each facing: the ends of each climb box are mapped through
            // the frame, then divided by 16 to turn pixel units into rig-local block units.
            zones = CLIMB.computeIfAbsent(shown.front(), front -> {
                ModelFrame frame = frame(shown);
                List<AABB> out = new ArrayList<>();
                for (float[] b : DerrickLayout.climbBoxes()) {
                    float[] p = frame.worldPoint(b[0], b[1], b[2]);
                    float[] q = frame.worldPoint(b[3], b[4], b[5]);
                    out.add(new AABB(p[0] / 16, p[1] / 16, p[2] / 16,
                            q[0] / 16, q[1] / 16, q[2] / 16));
                }
                return out;
            });
        }
        // The entity box is moved into rig-local coordinates by subtracting the minimum corner,
        // matching the cached zones.
        AABB local = box.move(-shown.min().getX(), -shown.min().getY(), -shown.min().getZ());
        for (AABB zone : zones) if (zone.intersects(local)) return true;
        return false;
    }

    // Automation
    // Pipes and water go in on INPUT faces; energy enters on ENERGY faces.

    @Override
    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable SideMode sideMode) {
        // Unsided queries (null) also get the pipe handler; OUTPUT and other modes get none.
        return sideMode == null || sideMode == SideMode.INPUT ? pipeInput : null;
    }

    @Override
    public @Nullable ResourceHandler<FluidResource> getFluidHandler(@Nullable SideMode sideMode) {
        return sideMode == null || sideMode == SideMode.INPUT ? waterInput : null;
    }

    @Override
    public @Nullable EnergyHandler energyHandlerAt(BlockPos part, @Nullable Direction side) {
        // Unsided queries always reach the energy buffer; sided ones only through ENERGY faces.
        if (side == null) return energy; // unsided query
        return faceMode(part, side) == SideMode.ENERGY ? energy : null;
    }

    @Override
    public ConnectionMode getConduitConnection(
            SideMode mode, ConduitType type) {
        return switch (type) {
            // Items and fluids connect only as inputs on INPUT faces; other conduit types never
            // connect.
            case ITEM, FLUID -> mode == SideMode.INPUT
                    ? ConnectionMode.INPUT
                    : ConnectionMode.NONE;
            case ENERGY -> mode == SideMode.ENERGY
                    ? ConnectionMode.INPUT
                    : ConnectionMode.NONE;
            default -> ConnectionMode.NONE;
        };
    }

    @Override
    public ConnectionMode getConduitConnection(
            Direction side, ConduitType type) {
        // An unformed controller exposes no conduit connections.
        return isFormed() ? conduitConnectionAt(worldPosition, side, type)
                : ConnectionMode.NONE;
    }

    @Override
    protected void onSideConfigChanged() {
        setChanged();
        // After a face change, automation across the whole footprint is refreshed, but only when
        // the rig is formed.
        if (level != null && rig != null)
            MultiblockAutomation.refresh(level, rig.min(), rig.max());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);

        // The rig is rebuilt from its minimum corner and front alone; rig_front's default is used
        // only when rig_min exists, and an unformed save leaves rig null.
        rig = input.getLong("rig_min").map(min -> new OilfieldStructures.Rig(
                BlockPos.of(min),
                Direction.from2DDataValue(input.getIntOr("rig_front", 0)))).orElse(null);

        energy.deserialize(input.childOrEmpty("energy"));
        water.deserialize(input.childOrEmpty("water"));

        depth = input.getIntOr("depth", 0);
        target = input.getIntOr("target", 0);
        progress = input.getIntOr("progress", 0);
        lined = input.getIntOr("lined", 0);
        // When no bore key is stored, falls back to the loaded rig's bore, or null when unformed.
        bore = input.getLong("bore").map(BlockPos::of).orElse(rig != null ? rig.bore() : null);
        running = input.getBooleanOr("running", false);

        portDefaults.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Rig keys are written only while formed, and that absence is what load reads as unformed.
        if (rig != null) {
            output.putLong("rig_min", rig.min().asLong());
            output.putInt("rig_front", rig.front().get2DDataValue());
        }
        energy.serialize(output.child("energy"));
        water.serialize(output.child("water"));
        output.putInt("depth", depth);
        output.putInt("target", target);
        output.putInt("progress", progress);
        output.putInt("lined", lined);
        if (bore != null) output.putLong("bore", bore.asLong());
        output.putBoolean("running", running);

        portDefaults.save(output);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly includes saveAdditional's keys, so clients receive the rig they need for
        // shapes, ladders and render bounds.
        return super.saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // MenuProvider

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.oil_derrick");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets the live item slots and the computed data values.
        return new OilDerrickMenu(containerId, inventory, worldPosition, items, data);
    }
}
