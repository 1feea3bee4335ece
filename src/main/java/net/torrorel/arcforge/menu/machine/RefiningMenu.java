/*
 * One container menu serves every refining process. The constructors settle which process the
 * block at the position runs, pick the matching client item handler and the block for the reach
 * check, and lay the machine slots in one column above the player's inventory. The getters turn
 * the 31 synced values into energy, progress, heat, feed, product and second-fluid readings and
 * the cracking mode. clickMenuButton sends mode buttons to a cracking unit and passes other ids to
 * the shared machine buttons.
 */
package net.torrorel.arcforge.menu.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.torrorel.arcforge.blockentity.machine.RefiningMachineBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.CrackingUnitBlockEntity;
import net.torrorel.arcforge.blockentity.multiblock.SteamCrackerBlockEntity;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.recipe.CrackingMode;
import net.torrorel.arcforge.recipe.RefiningProcess;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModMenuTypes;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;

/**
 * The menu of every refining process, single-block refiners and the two cracker plants alike; the 31 synced
 * values follow {@link RefiningMachineBlockEntity#menuData}. Button {@code 200 + ordinal} picks a cracking mode.
 */
public class RefiningMenu extends MachineMenu {
    public static final int DATA_VALUES = 31;
    public static final int MODE_BUTTON = 200;
    private static final int SLOT_X = 44;
    private static final int SLOT_Y = 35;
    private static final int INVENTORY_Y = 104;

    private final RefiningProcess process;

    /** Client side: the process is read from the block entity at the position. */
    public RefiningMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // The opening packet carries only the position; the process comes from the block entity on
        // the client's level.
        this(containerId, inventory, extraData.readBlockPos());
    }

    private RefiningMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(processAt(inventory.player.level().getBlockEntity(pos)), containerId, inventory, pos);
    }

    private RefiningMenu(RefiningProcess process, int containerId, Inventory inventory, BlockPos pos) {
        // The client uses the process's client item handler and fresh wide-int data that the
        // server's synced values fill in.
        this(process, containerId, inventory, pos, clientItems(process), WideIntContainerData.client(DATA_VALUES));
    }

    public RefiningMenu(RefiningProcess process, int containerId, Inventory inventory, BlockPos pos,
            MachineItemHandler items, ContainerData data) {
        super(ModMenuTypes.REFINING.get(), containerId, inventory, pos, items, data, DATA_VALUES, block(process));
        this.process = process;
        for (int slot = 0; slot < items.machineSlots(); slot++) {
            // One slot per machine slot, in a column: slot 0 at y 35 and each next one 18 lower,
            // so slot 2 sits at y 71.
            addMachineSlot(slot, SLOT_X, SLOT_Y + slot * 18);
        }
        // The inventory sits at y 104, lower than the default 84.
        finish(inventory, INVENTORY_Y);
    }

    private static RefiningProcess processAt(BlockEntity blockEntity) {
        if (blockEntity instanceof RefiningMachineBlockEntity refiner) {
            return refiner.getProcess();
        }
        if (blockEntity instanceof SteamCrackerBlockEntity) {
            return RefiningProcess.STEAM_CRACKING;
        }
        // Anything that is neither a refiner nor a steam cracker, including a cracking unit or no
        // block entity at all, is read as CRACKING.
        return RefiningProcess.CRACKING;
    }

    private static MachineItemHandler clientItems(RefiningProcess process) {
        // Crackers have their own item layouts; every other process uses the single-block
        // refiner's layout for that process.
        return switch (process) {
            case CRACKING -> CrackingUnitBlockEntity.clientItems();
            case STEAM_CRACKING -> SteamCrackerBlockEntity.clientItems();
            default -> RefiningMachineBlockEntity.clientItems(process);
        };
    }

    private static Block block(RefiningProcess process) {
        // The block that the reach check expects; if the block at the position isn't this one,
        // stillValid fails and the menu closes.
        return switch (process) {
            case REFORMING -> ModBlocks.CATALYTIC_REFORMER.get();
            case COKING -> ModBlocks.COKER.get();
            case BLENDING -> ModBlocks.LUBRICANT_BLENDER.get();
            case HYDROTREATING -> ModBlocks.HYDROTREATER.get();
            case SULFUR_RECOVERY -> ModBlocks.SULFUR_RECOVERY_UNIT.get();
            case STEAM_REFORMING -> ModBlocks.STEAM_METHANE_REFORMER.get();
            case CRACKING -> ModBlocks.CRACKING_UNIT_CONTROLLER.get();
            case STEAM_CRACKING -> ModBlocks.STEAM_CRACKER_CONTROLLER.get();
        };
    }

    @Override
    protected int statusIndex() {
        // Status, redstone mode and faces sit at 24 to 26, between the catalyst values and the
        // second fluid.
        return 24;
    }

    @Override
    protected int redstoneIndex() {
        return 25;
    }

    @Override
    protected int sidesIndex() {
        return 26;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Ids from 200 up to 200 plus the number of cracking modes pick a mode; every other id
        // goes to the shared machine buttons.
        if (id < MODE_BUTTON || id >= MODE_BUTTON + CrackingMode.values().length) {
            return super.clickMenuButton(player, id);
        }
        // Only a cracking unit takes the mode; on any other block entity the button is still
        // reported handled but changes nothing.
        access.execute((level, pos) -> {
            if (level.getBlockEntity(pos) instanceof CrackingUnitBlockEntity unit) {
                unit.setMode(CrackingMode.byOrdinal(id - MODE_BUTTON));
            }
        });
        return true;
    }

    public RefiningProcess getProcess() {
        return process;
    }

    public int getEnergy() {
        return value(0);
    }

    public int getCapacity() {
        return value(1);
    }

    public int getUsage() {
        return value(2);
    }

    public int getProgress() {
        return value(3);
    }

    public int getTotal() {
        return value(4);
    }

    public int getHeat() {
        return value(5);
    }

    public int getHeatCapacity() {
        return value(6);
    }

    public int getTemperature() {
        return value(7);
    }

    public int getMinTemperature() {
        return value(8);
    }

    public int getHeatUsage() {
        return value(9);
    }

    public Fluid getFeedFluid() {
        // Fluids are synced as registry ids; a negative or unknown id reads as the empty fluid.
        return ElectricPumpMenu.fluid(value(10));
    }

    public int getFeed() {
        return value(11);
    }

    public int getFeedCapacity() {
        return value(12);
    }

    public Fluid getProductFluid(int tank) {
        // Product tanks 0 to 3 use fluid ids at 13 to 16 and amounts at 17 to 20; tank 2, for
        // example, reads 15 and 19.
        return ElectricPumpMenu.fluid(value(13 + tank));
    }

    public int getProduct(int tank) {
        return value(17 + tank);
    }

    public int getProductCapacity() {
        return value(21);
    }

    public int getCatalystLeft() {
        return value(22);
    }

    public int getCatalystLife() {
        return value(23);
    }

    public Fluid getSecondFluid() {
        return ElectricPumpMenu.fluid(value(27));
    }

    public int getSecond() {
        return value(28);
    }

    public int getSecondCapacity() {
        return value(29);
    }

    public CrackingMode getMode() {
        // The mode is synced as its CrackingMode ordinal.
        return CrackingMode.byOrdinal(value(30));
    }
}
