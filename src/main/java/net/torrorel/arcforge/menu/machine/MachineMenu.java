package net.torrorel.arcforge.menu.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.transfer.item.ResourceHandlerSlot;
import net.torrorel.arcforge.blockentity.machine.MachineBlockEntity;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.RelativeSide;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.machine.output.OutputLimit;
import net.torrorel.arcforge.machine.output.OutputLimited;
import net.torrorel.arcforge.menu.common.MachineMenuButtons;
import net.torrorel.arcforge.menu.common.MenuReach;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.multiblock.MultiblockController;
import net.torrorel.arcforge.multiblock.MultiblockPorts;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * The base of the machine menus: the machine's slots in machine-slot order, then its upgrade slots and the
 * player's inventory; the synced values (wide ints) with status, redstone mode and faces at the indices each
 * menu names; the output-limit readout; and the shared machine buttons.
 */
public abstract class MachineMenu extends AbstractContainerMenu {
    /** Left of the panel, where the upgrade slots sit one above the other. */
    private static final int UPGRADE_X = -20;

    protected final ContainerLevelAccess access;
    protected final MachineItemHandler items;
    protected final ContainerData data;
    private final ContainerData limitData;
    private final Block block;
    private int machineSlotCount;

    protected MachineMenu(MenuType<?> type, int containerId, Inventory inventory, BlockPos pos,
            MachineItemHandler items, ContainerData data, int dataValues, Block block) {
        super(type, containerId);
        checkContainerDataCount(data, dataValues * 2);
        Level level = inventory.player.level();
        this.access = ContainerLevelAccess.create(level, pos);
        this.items = items;
        this.data = data;
        this.block = block;
        this.limitData = !level.isClientSide() && level.getBlockEntity(pos) instanceof OutputLimited limited
                ? limited.getOutputLimit().data(level::getGameTime)
                : OutputLimit.emptyData();
        addDataSlots(data);
        addDataSlots(limitData);
    }

    /** Adds the slot of one machine slot; call in machine-slot order, before {@link #finish}. */
    protected void addMachineSlot(int index, int x, int y) {
        addSlot(slot(index, x, y));
        machineSlotCount++;
    }

    private Slot slot(int index, int x, int y) {
        return new ResourceHandlerSlot(items, (slot, resource, amount) -> items.setStack(slot, resource.toStack(amount)),
                index, x, y);
    }

    /** Adds the upgrade slots and the player's inventory at the usual place. */
    protected void finish(Inventory inventory) {
        finish(inventory, 8, 84);
    }

    protected void finish(Inventory inventory, int y) {
        finish(inventory, 8, y);
    }

    protected void finish(Inventory inventory, int x, int y) {
        for (int slot = items.machineSlots(); slot < items.size(); slot++) {
            addSlot(slot(slot, UPGRADE_X, 8 + (slot - items.machineSlots()) * 18));
        }
        addStandardInventorySlots(inventory, x, y);
    }

    protected abstract int statusIndex();

    protected abstract int redstoneIndex();

    protected abstract int sidesIndex();

    /** A logical synced value. */
    protected int value(int logical) {
        return WideIntContainerData.read(data, logical);
    }

    public MachineStatus getStatus() {
        MachineStatus[] statuses = MachineStatus.values();
        return statuses[Math.max(0, Math.min(statuses.length - 1, value(statusIndex())))];
    }

    public MachineBlockEntity.RedstoneMode getRedstoneMode() {
        MachineBlockEntity.RedstoneMode[] modes = MachineBlockEntity.RedstoneMode.values();
        return modes[Math.floorMod(value(redstoneIndex()), modes.length)];
    }

    public SideMode getSideMode(RelativeSide side) {
        return SideMode.byId((value(sidesIndex()) >>> (side.ordinal() * 5)) & 0x1F);
    }

    /** The structure whose ports the machine tab's faces are, or null where they are the block's own six. */
    public @Nullable MultiblockController getStructure() {
        return access.evaluate(MultiblockPorts::onScreen).flatMap(structure -> structure).orElse(null);
    }

    public boolean isAutoEject() {
        return (value(sidesIndex()) & MachineBlockEntity.AUTO_EJECT_BIT) != 0;
    }

    /** What the machine gave against what it could, while its output is held back; null otherwise. */
    public OutputLimit.@Nullable Shown getOutputLimit() {
        return OutputLimit.read(limitData);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        return MachineMenuButtons.handle(access, player, id);
    }

    @Override
    public boolean stillValid(Player player) {
        return MenuReach.stillValid(access, player, block);
    }

    /** Shift-click: machine and upgrade slots go to the inventory; the inventory goes to upgrades, then machine slots. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int machineEnd = machineSlotCount + items.size() - items.machineSlots();
        int inventoryEnd = slots.size();
        if (index < machineEnd) {
            if (!moveItemStackTo(stack, machineEnd, inventoryEnd, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, machineSlotCount, machineEnd, false)
                && !moveItemStackTo(stack, 0, machineSlotCount, false)) {
            int hotbar = inventoryEnd - 9;
            if (index < hotbar ? !moveItemStackTo(stack, hotbar, inventoryEnd, false)
                    : !moveItemStackTo(stack, machineEnd, hotbar, false)) {
                return ItemStack.EMPTY;
            }
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }
}
