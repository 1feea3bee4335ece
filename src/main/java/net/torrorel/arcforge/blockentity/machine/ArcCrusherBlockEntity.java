/*
 * Runs a one-input crushing machine. On each server tick it checks whether it may run, looks up
 * the crushing recipe for the input, spends energy and advances progress. When a job finishes it
 * moves one input into the result slot, and by the recipe's chance puts the bonus into its own
 * slot. Three automation views over the same item storage set which slots outside handlers may
 * fill or empty, chosen per side by the side config; energy is exposed on energy sides. The menu's
 * data view reads the live fields, and only energy and progress are saved.
 */
package net.torrorel.arcforge.blockentity.machine;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.torrorel.arcforge.advancement.ArcforgeAdvancements;
import net.torrorel.arcforge.conduit.ConduitType;
import net.torrorel.arcforge.conduit.ConnectionMode;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.ArcCrusherMenu;
import net.torrorel.arcforge.recipe.CrushingRecipe;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/** The Arc Crusher: crushes the input slot by crushing recipe into the output slot, with a chance of a bonus. */
public class ArcCrusherBlockEntity extends MachineBlockEntity {
    /**
     * Slot indices into the inherited item storage, shared by the validator, the automation views
     * and the menu.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_BONUS = 2;
    private static final int MACHINE_SLOTS = 3;
    /**
     * Only speed and energy upgrades are accepted.
     */
    private static final Set<UpgradeType> UPGRADES = EnumSet.of(UpgradeType.SPEED, UpgradeType.ENERGY);
    /**
     * The modes a side may be set to.
     */
    private static final List<SideMode> SIDE_MODES = List.of(SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT,
            SideMode.ENERGY);
    /**
     * Base ticks per item, before speed upgrades.
     */
    private static final int TIME = 100;
    /**
     * Base energy per tick, before the speed and upgrade multipliers.
     */
    private static final int ENERGY_PER_TICK = 40;
    private static final int ENERGY_CAPACITY = 20_000;

    /**
     * Holds up to 20,000 energy; its changes call setChanged.
     */
    private final ConsumerEnergyHandler energy = new ConsumerEnergyHandler(ENERGY_CAPACITY, 400, this::setChanged);
    private final ResourceHandler<ItemResource> itemInput;
    private final ResourceHandler<ItemResource> itemOutput;
    private final ResourceHandler<ItemResource> itemAutomation;
    private final ContainerData data;
    private int progress;
    /**
     * Recomputed on every working tick from TIME and speed upgrades, never saved.
     */
    private int total;
    /**
     * Energy spent this tick, shown in the menu; reset to 0 at the start of each tick.
     */
    private int usage;

    public ArcCrusherBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.ARC_CRUSHER.get(), pos, state, MACHINE_SLOTS, ArcCrusherBlockEntity::isItemValid,
                UPGRADES, new SideConfig(SideMode.INPUT, SideMode.ENERGY, SideMode.INPUT, SideMode.OUTPUT,
                        SideMode.OUTPUT, SideMode.NONE), SIDE_MODES);
        // Inserts only into the input slot and extracts nothing; given to INPUT sides.
        itemInput = new AutomationResourceHandler<>(items, slot -> slot == SLOT_INPUT, slot -> false);
        // Extracts only from the output and bonus slots and inserts nothing; given to OUTPUT sides
        // and used by autoEject.
        itemOutput = new AutomationResourceHandler<>(items, slot -> false, slot -> slot == SLOT_OUTPUT || slot == SLOT_BONUS);
        // Both rules together; returned when a side has no mode.
        itemAutomation = new AutomationResourceHandler<>(items, slot -> slot == SLOT_INPUT,
                slot -> slot == SLOT_OUTPUT || slot == SLOT_BONUS);
        // Each read goes to the live fields, so the menu sees current values; any index not listed
        // returns packedSides().
        data = new WideIntContainerData(ArcCrusherMenu.DATA_VALUES) {
            @Override
            protected int getValue(int index) {
                return switch (index) {
                    case ArcCrusherMenu.DATA_ENERGY -> energy.getAmountAsInt();
                    case ArcCrusherMenu.DATA_CAPACITY -> energy.getCapacityAsInt();
                    case ArcCrusherMenu.DATA_PROGRESS -> progress;
                    case ArcCrusherMenu.DATA_TOTAL -> total;
                    case ArcCrusherMenu.DATA_USAGE -> usage;
                    case ArcCrusherMenu.DATA_STATUS -> status.ordinal();
                    case ArcCrusherMenu.DATA_REDSTONE_MODE -> redstoneMode.ordinal();
                    default -> packedSides();
                };
            }
        };
    }

    /** Slot 0 takes what crushes (anything while there is no level); the outputs take nothing. */
    private static boolean isItemValid(@Nullable Level level, int slot, ItemResource resource) {
        // With no level every item is accepted in slot 0, since recipes cannot be looked up; the
        // output and bonus slots reject every resource.
        return slot == SLOT_INPUT && (level == null || MachineRecipes.crushing(level, resource.toStack(1)).isPresent());
    }

    public static MachineItemHandler clientItems() {
        // Client copy with the same slot count and upgrades, no level, and an empty change
        // callback.
        return new MachineItemHandler(MACHINE_SLOTS, (slot, resource) -> isItemValid(null, slot, resource), UPGRADES,
                () -> {});
    }

    public void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // Stays 0 on any tick where work does not spend energy.
        usage = 0;
        // When canRun refuses, stoppedStatus gives the reason instead of running work.
        status = canRun(level) ? work(level) : stoppedStatus();
        setLit(status == MachineStatus.CRUSHING);
        // Ejection runs every tick, even when stopped, and only through the output view.
        autoEject(level, itemOutput);
    }

    private MachineStatus work(ServerLevel level) {
        ItemStack input = items.getStack(SLOT_INPUT);
        CrushingRecipe recipe = input.isEmpty() ? null
                : MachineRecipes.crushing(level, input).map(holder -> holder.value()).orElse(null);
        ItemStack result = recipe == null ? ItemStack.EMPTY
                : recipe.result().map(ItemStackTemplate::create).orElse(ItemStack.EMPTY);
        // No input, no recipe, or a recipe without a result ends at IDLE with progress cleared, so
        // removing the input loses partial progress.
        if (result.isEmpty()) {
            progress = 0;
            total = 0;
            return MachineStatus.IDLE;
        }
        // Recomputed every tick, so a speed upgrade fitted mid-job changes the length of the
        // current job.
        total = UpgradeType.time(TIME, upgrades(UpgradeType.SPEED));
        ItemStack bonus = recipe.bonus().map(ItemStackTemplate::create).orElse(ItemStack.EMPTY);
        // The bonus must fit before a job may run, even though it may not drop; a full slot gives
        // OUTPUT_FULL with progress kept.
        if (!fits(items.getStack(SLOT_OUTPUT), result) || !fits(items.getStack(SLOT_BONUS), bonus)) {
            return MachineStatus.OUTPUT_FULL;
        }
        // Rounded up: with both multipliers at 1.0 the cost is 40, and with a combined 1.26 it is
        // 50.4, so 51.
        int cost = (int) Math.ceil(ENERGY_PER_TICK * speedMultiplier()
                * UpgradeType.energyCostMultiplier(upgrades(UpgradeType.ENERGY)));
        // A failed consume keeps progress; the job resumes once energy arrives.
        if (!energy.consume(cost)) {
            return MachineStatus.NO_POWER;
        }
        usage = cost;
        // Pre-increment: with total 100 the item finishes on the 100th powered tick, then progress
        // returns to 0.
        if (++progress >= total) {
            progress = 0;
            // Input shrinks by exactly one per finished job; a count of 1 leaves an empty stack.
            items.setStack(SLOT_INPUT, input.copyWithCount(input.getCount() - 1));
            put(SLOT_OUTPUT, result);
            // nextFloat is in [0, 1), so a chance of 0.25 drops the bonus on about a quarter of
            // jobs, 1.0 on every job and 0 on none.
            if (!bonus.isEmpty() && level.getRandom().nextFloat() < recipe.bonusChance()) {
                put(SLOT_BONUS, bonus);
            }
            controlState.completed(result.copy(), 1);
            ArcforgeAdvancements.produced(this, result, null, "crushing");
        }
        // Marked changed on every powered tick, finished or not, since progress moved.
        setChanged();
        return MachineStatus.CRUSHING;
    }

    private void put(int slot, ItemStack stack) {
        ItemStack held = items.getStack(slot);
        // Adds onto the held count without capping at the stack size, so fits must have passed
        // first.
        items.setStack(slot, held.isEmpty() ? stack.copy() : held.copyWithCount(held.getCount() + stack.getCount()));
    }

    /**
     * An empty slot or empty result always fits; otherwise the item and components must match and
     * the sum stay within the stack limit, e.g. 60 held plus 4 fits a 64 stack but 61 plus 4 does
     * not.
     */
    private static boolean fits(ItemStack slot, ItemStack result) {
        return slot.isEmpty() || result.isEmpty() || ItemStack.isSameItemSameComponents(slot, result)
                && slot.getCount() + result.getCount() <= slot.getMaxStackSize();
    }

    public ConsumerEnergyHandler getEnergy() {
        return energy;
    }

    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable Direction side) {
        SideMode mode = modeFor(side);
        // A null mode gets the combined view; NONE and ENERGY sides get no item handler.
        if (mode == null) {
            return itemAutomation;
        }
        return switch (mode) {
            case INPUT -> itemInput;
            case OUTPUT -> itemOutput;
            default -> null;
        };
    }

    public @Nullable EnergyHandler getEnergyHandler(@Nullable Direction side) {
        SideMode mode = modeFor(side);
        // Energy is exposed when the mode is null or ENERGY, and not on item sides.
        return mode == null || mode == SideMode.ENERGY ? energy : null;
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type) {
        SideMode mode = modeFor(side);
        // Item conduits follow the side's item mode, energy conduits only feed in, and fluid, gas
        // and thermal conduits never connect.
        return switch (type) {
            case ITEM -> mode == SideMode.INPUT ? ConnectionMode.INPUT
                    : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case ENERGY -> mode == SideMode.ENERGY ? ConnectionMode.INPUT : ConnectionMode.NONE;
            case FLUID, GAS, THERMAL -> ConnectionMode.NONE;
        };
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        energy.deserialize(input.childOrEmpty("energy"));
        // Progress survives a reload; total and usage are recomputed on the next tick.
        progress = input.getIntOr("progress", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        energy.serialize(output.child("energy"));
        output.putInt("progress", progress);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.arcforge.arc_crusher");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu gets the real item storage and the live data view, not copies.
        return new ArcCrusherMenu(containerId, inventory, worldPosition, items, data);
    }
}
