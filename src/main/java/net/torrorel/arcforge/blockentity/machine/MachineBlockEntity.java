package net.torrorel.arcforge.blockentity.machine;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.block.conduit.ConduitBlock;
import net.torrorel.arcforge.conduit.ConduitConnectable;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.machine.MachineOutputs;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.control.ControlStateHolder;
import net.torrorel.arcforge.machine.control.MachineControlState;
import net.torrorel.arcforge.machine.link.LinkableMachine;
import net.torrorel.arcforge.machine.link.MachineLink;
import net.torrorel.arcforge.machine.link.MachineLinkState;
import net.torrorel.arcforge.transfer.item.FilteredItemHandler;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The shared base of the mod's machines: item and upgrade slots, status, redstone mode, the side
 * configuration (honouring a wired machine link on one face), auto-eject, the control state and
 * saving. Subclasses expose their own handlers per side through {@link #modeFor}.
 */
public abstract class MachineBlockEntity extends BlockEntity
        implements MenuProvider, LinkableMachine, ConduitConnectable, ControlStateHolder {
    /** Bit of {@link #packedSides()} that carries the auto-eject flag, above the six 5-bit modes. */
    public static final int AUTO_EJECT_BIT = 1 << 30;

    /** A slot filter that may look at the machine's level, which is null while the machine is built. */
    @FunctionalInterface
    public interface LevelSlotFilter {
        boolean test(@Nullable Level level, int slot, ItemResource resource);
    }

    /** When redstone lets the machine run. */
    public enum RedstoneMode {
        IGNORED, HIGH, LOW;

        public boolean canRun(boolean powered) {
            return switch (this) {
                case IGNORED -> true;
                case HIGH -> powered;
                case LOW -> !powered;
            };
        }

        public RedstoneMode next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    protected final MachineItemHandler items;
    protected MachineStatus status = MachineStatus.IDLE;
    protected RedstoneMode redstoneMode = RedstoneMode.IGNORED;
    protected SideConfig sideConfig;
    protected final MachineOutputs outputs = new MachineOutputs();
    protected final MachineControlState controlState = new MachineControlState();
    private final MachineLinkState linkState = new MachineLinkState();
    private final List<SideMode> sideModes;
    private boolean autoEject;

    protected MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int machineSlots,
            LevelSlotFilter filter, Set<UpgradeType> upgrades, SideConfig defaultSides, List<SideMode> sideModes) {
        super(type, pos, state);
        this.items = new MachineItemHandler(machineSlots, (slot, resource) -> filter.test(level, slot, resource),
                upgrades, this::setChanged);
        this.sideConfig = defaultSides.copy();
        this.sideModes = List.copyOf(sideModes);
    }

    protected MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int machineSlots,
            FilteredItemHandler.SlotFilter filter, Set<UpgradeType> upgrades, SideConfig defaultSides,
            List<SideMode> sideModes) {
        this(type, pos, state, machineSlots, (level, slot, resource) -> filter.test(slot, resource), upgrades,
                defaultSides, sideModes);
    }

    /**
     * A server ticker that, after each tick of a machine, counts the tick on its control state with the status it left,
     * for the machine-control API.
     */
    public static <T extends BlockEntity> @Nullable BlockEntityTicker<T> controlled(
            @Nullable BlockEntityTicker<T> ticker) {
        return ticker == null ? null : (level, pos, state, blockEntity) -> {
            ticker.tick(level, pos, state, blockEntity);
            if (blockEntity instanceof MachineBlockEntity machine) {
                machine.controlState.tick(machine.status);
            }
        };
    }

    public MachineItemHandler getItems() {
        return items;
    }

    public MachineStatus getStatus() {
        return status;
    }

    /** The way the machine's front points; NORTH when its block has no facing. */
    public Direction getFacing() {
        BlockState state = getBlockState();
        return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
    }

    /** Lights or darkens the block, writing the state only when it changes. */
    protected void setLit(boolean lit) {
        BlockState state = getBlockState();
        if (level != null && state.hasProperty(BlockStateProperties.LIT)
                && state.getValue(BlockStateProperties.LIT) != lit) {
            level.setBlock(worldPosition, state.setValue(BlockStateProperties.LIT, lit), Block.UPDATE_ALL);
        }
    }

    public int upgrades(UpgradeType type) {
        return items.upgrades(type);
    }

    protected double speedMultiplier() {
        return UpgradeType.speedMultiplier(upgrades(UpgradeType.SPEED));
    }

    protected boolean canRun(ServerLevel level) {
        return controlState.isEnabled() && redstoneMode.canRun(level.hasNeighborSignal(worldPosition));
    }

    /** The status of a machine that may not run: switched off through the API, else held by redstone. */
    protected MachineStatus stoppedStatus() {
        return controlState.isEnabled() ? MachineStatus.DISABLED : MachineStatus.SWITCHED_OFF;
    }

    /** The mode of a world face: null for no side, the link's mode on the linked face. */
    protected @Nullable SideMode modeFor(@Nullable Direction side) {
        if (side == null) {
            return null;
        }
        if (isLinkFace(worldPosition, side)) {
            SideMode forced = forcedLinkMode();
            return forced != null ? forced : SideMode.MACHINE_LINK;
        }
        return sideConfig.get(getFacing(), side);
    }

    /** The six face modes, 5 bits each in {@link RelativeSide} order, plus {@link #AUTO_EJECT_BIT}. */
    protected int packedSides() {
        int packed = 0;
        for (RelativeSide side : RelativeSide.values()) {
            packed |= getSideMode(side).ordinal() << (side.ordinal() * 5);
        }
        return autoEject ? packed | AUTO_EJECT_BIT : packed;
    }

    /** Pushes items out of the OUTPUT faces into the neighbours' item handlers, when auto-eject is on. */
    protected void autoEject(ServerLevel level, ResourceHandler<ItemResource> source) {
        if (!autoEject) {
            return;
        }
        for (Direction direction : Direction.values()) {
            if (modeFor(direction) == SideMode.OUTPUT) {
                outputs.pushItems(level, worldPosition, direction, source, MachineOutputs.ITEMS_PER_TICK);
            }
        }
    }

    protected void onSideConfigChanged() {
        setChanged();
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
            ConduitBlock.refreshAround(level, worldPosition);
        }
    }

    /** The mode of a face, MACHINE_LINK (or the forced mode) on the linked face. */
    public SideMode getSideMode(RelativeSide side) {
        MachineLink link = getMachineLink();
        if (link != null && link.anchor().equals(worldPosition) && side.toDirection(getFacing()) == link.face()) {
            SideMode forced = forcedLinkMode();
            return forced != null ? forced : SideMode.MACHINE_LINK;
        }
        return sideConfig.get(side);
    }

    /** Sets a face's mode; ignored on the linked face, whose stored mode stays underneath. */
    public void setSideMode(RelativeSide side, SideMode mode) {
        if (isLinkFace(worldPosition, side.toDirection(getFacing())) || sideConfig.get(side) == mode) {
            return;
        }
        sideConfig.set(side, mode);
        onSideConfigChanged();
    }

    @Override
    public List<SideMode> getAllowedSideModes() {
        return sideModes;
    }

    @Override
    public boolean isAutoEject() {
        return autoEject;
    }

    public void setAutoEject(boolean autoEject) {
        this.autoEject = autoEject;
        setChanged();
    }

    public RedstoneMode getRedstoneMode() {
        return redstoneMode;
    }

    public void setRedstoneMode(RedstoneMode mode) {
        redstoneMode = mode;
        setChanged();
    }

    @Override
    public MachineLinkState machineLinkState() {
        return linkState;
    }

    @Override
    public MachineControlState machineControlState() {
        return controlState;
    }

    @Override
    public abstract ConnectionMode getConduitConnection(Direction side, ConduitType type);

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        items.deserialize(input.childOrEmpty("items"));
        sideConfig.deserialize(input);
        RedstoneMode[] modes = RedstoneMode.values();
        redstoneMode = modes[Math.floorMod(input.getIntOr("redstone", 0), modes.length)];
        autoEject = input.getBooleanOr("auto_eject", false);
        controlState.load(input);
        linkState.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        items.serialize(output.child("items"));
        sideConfig.serialize(output);
        output.putInt("redstone", redstoneMode.ordinal());
        output.putBoolean("auto_eject", autoEject);
        controlState.save(output);
        linkState.save(output);
    }

    /** Drops every slot, upgrades included, and tells the link block the machine is gone. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level != null) {
            for (int i = 0; i < items.size(); i++) {
                ItemStack stack = items.getStack(i);
                if (!stack.isEmpty()) {
                    Block.popResource(level, pos, stack.copy());
                    items.setStack(i, ItemStack.EMPTY);
                }
            }
        }
        notifyMachineLinkRemoved();
    }
}
