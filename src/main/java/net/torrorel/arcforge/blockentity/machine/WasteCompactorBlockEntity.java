/*
 * Runs a single-block compacting machine on the server, one progress step per powered tick. Each
 * tick, serverTick asks work to find what the input slot turns into: a compacting recipe if one
 * matches, otherwise a waste drum for contaminated items. work then checks input count, drum,
 * output room and energy, in that order, before advancing progress. When a cycle finishes, work
 * takes the input, one drum and the result in a single step. The sided handlers and the menu's
 * ContainerData all read the same item storage, energy buffer and progress fields.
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
import net.minecraft.world.item.crafting.RecipeHolder;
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
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideConfig;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.menu.data.WideIntContainerData;
import net.torrorel.arcforge.menu.machine.WasteCompactorMenu;
import net.torrorel.arcforge.nuclear.safety.Contamination;
import net.torrorel.arcforge.recipe.CompactingRecipe;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.registry.ModBlockEntityTypes;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/**
 * The Waste Compactor. It processes items by compacting recipe and, for
 * contaminated items that have no recipe, compacts them into a low-level waste
 * drum. Every finished cycle uses up one waste drum from the drum slot.
 *
 * <p>Side I/O follows the configurable face modes: input faces take the input
 * and drum slots, output faces give up the output slot, and energy faces
 * accept power.
 */
public class WasteCompactorBlockEntity extends MachineBlockEntity
{
    /**
     * Slot indices into this.items; MACHINE_SLOTS is the count passed to the base class and to
     * clientItems.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_DRUM = 1;
    public static final int SLOT_OUTPUT = 2;
    public static final int MACHINE_SLOTS = 3;
    /**
     * Shared by the constructor and clientItems, so the client-side handler is built with the same
     * upgrade set as the server.
     */
    public static final Set<UpgradeType> UPGRADES = EnumSet.of(UpgradeType.SPEED, UpgradeType.ENERGY);
    /**
     * Face modes offered to the side configuration; modeFor results are compared against these in
     * the handler and conduit lookups below.
     */
    private static final List<SideMode> SIDE_MODES = List.of(
        SideMode.NONE, SideMode.INPUT, SideMode.OUTPUT, SideMode.ENERGY);
    /**
     * Base cycle length in ticks for the contaminated-drum fallback, before UpgradeType.time
     * applies Speed upgrades.
     */
    private static final int TIME = 160;

    private final ConsumerEnergyHandler energy;
    private final ResourceHandler<ItemResource> itemInput;
    private final ResourceHandler<ItemResource> itemOutput;
    private final ResourceHandler<ItemResource> itemAutomation;
    private final ContainerData data;
    /**
     * Ticks completed in the current cycle; the only cycle field that is saved.
     */
    private int progress;
    /**
     * Ticks a cycle needs after Speed upgrades, recomputed by every work call that finds a valid
     * input.
     */
    private int total;
    /**
     * Energy drawn this tick for the menu; reset to 0 at the start of each serverTick and set only
     * when energy is actually consumed.
     */
    private int usage;

    public WasteCompactorBlockEntity(BlockPos pos, BlockState state)
    {
        // The default SideConfig sets two INPUT faces, one OUTPUT, one ENERGY and two NONE.
        super(ModBlockEntityTypes.WASTE_COMPACTOR.get(), pos, state, MACHINE_SLOTS, WasteCompactorBlockEntity::isItemValid, UPGRADES,
              new SideConfig(SideMode.INPUT, SideMode.OUTPUT, SideMode.INPUT, SideMode.NONE, SideMode.ENERGY, SideMode.NONE),
              SIDE_MODES);
        // The floor of 1 keeps the buffer sizes above zero even if the config is zero or negative;
        // for example, a configured cost of 20 gives 8000 and 80.
        int energyCost = Math.max(1, ArcforgeConfig.COMPACTOR_ENERGY.getAsInt());
        this.energy = new ConsumerEnergyHandler(energyCost * 400, energyCost * 4, this::setChanged);
        // These three views share this.items. Input faces reach the input and drum slots, output
        // faces reach only the output slot, and the unsided view reaches both.
        this.itemInput = new AutomationResourceHandler<>(this.items, slot -> slot == SLOT_INPUT || slot == SLOT_DRUM, slot -> false);
        this.itemOutput = new AutomationResourceHandler<>(this.items, slot -> false, slot -> slot == SLOT_OUTPUT);
        this.itemAutomation = new AutomationResourceHandler<>(this.items, slot -> slot == SLOT_INPUT || slot == SLOT_DRUM, slot -> slot == SLOT_OUTPUT);
        this.data = new WideIntContainerData(WasteCompactorMenu.DATA_VALUES)
        {
            @Override
            protected int getValue(int index)
            {
                // Reads each value live from the block entity's fields when the menu asks; an
                // unknown index reads as 0.
                return switch (index)
                {
                    case WasteCompactorMenu.DATA_ENERGY -> WasteCompactorBlockEntity.this.energy.getAmountAsInt();
                    case WasteCompactorMenu.DATA_ENERGY_CAPACITY -> WasteCompactorBlockEntity.this.energy.getCapacityAsInt();
                    case WasteCompactorMenu.DATA_PROGRESS -> WasteCompactorBlockEntity.this.progress;
                    case WasteCompactorMenu.DATA_TOTAL -> WasteCompactorBlockEntity.this.total;
                    case WasteCompactorMenu.DATA_USAGE -> WasteCompactorBlockEntity.this.usage;
                    case WasteCompactorMenu.DATA_STATUS -> WasteCompactorBlockEntity.this.status.ordinal();
                    case WasteCompactorMenu.DATA_REDSTONE_MODE -> WasteCompactorBlockEntity.this.redstoneMode.ordinal();
                    case WasteCompactorMenu.DATA_SIDE_CONFIG -> WasteCompactorBlockEntity.this.packedSides();
                    default -> 0;
                };
            }
        };
    }

    /**
     * Level may be null, as in clientItems. The check builds a one-item stack from the resource.
     */
    public static boolean isItemValid(@Nullable Level level, int slot, ItemResource resource)
    {
        ItemStack stack = resource.toStack(1);
        return switch (slot)
        {
            // Takes recipe inputs and also contaminated items, matching the two branches that work
            // accepts.
            case SLOT_INPUT -> MachineRecipes.isCompactorInput(level, stack) || Contamination.isContaminated(stack);
            case SLOT_DRUM -> stack.is(ModItems.WASTE_DRUM.get());
            // The output slot falls here, so nothing is accepted into it.
            default -> false;
        };
    }

    /**
     * Client-side mirror of the slot layout, with no level and a no-op change callback.
     */
    public static MachineItemHandler clientItems()
    {
        return new MachineItemHandler(MACHINE_SLOTS, (slot, resource) -> isItemValid(null, slot, resource), UPGRADES, () -> {});
    }

    /** Per-tick FE draw, scaled by the Speed and Energy upgrades. */
    public int energyPerTick()
    {
        // The result is rounded up: for example, a cost of 20 with multipliers 1.25 and 0.9 gives
        // 22.5, which becomes 23 per tick.
        return (int) Math.ceil(ArcforgeConfig.COMPACTOR_ENERGY.getAsInt() * speedMultiplier()
                * UpgradeType.energyCostMultiplier(upgrades(UpgradeType.ENERGY)));
    }

    public void serverTick(ServerLevel level, BlockPos pos, BlockState state)
    {
        // Cleared first so that ticks which stop or fail before consuming report zero usage.
        this.usage = 0;
        this.status = canRun(level) ? work(level) : this.stoppedStatus();
        this.setLit(this.status == MachineStatus.COMPACTING);
        // Runs even when the machine is stopped, and through itemOutput, so only the output slot
        // is emptied.
        autoEject(level, this.itemOutput);
    }

    private MachineStatus work(ServerLevel level)
    {
        ItemStack input = this.items.getStack(SLOT_INPUT);
        // With no input, progress is reset, so a partial cycle is lost when the input slot is
        // emptied.
        if (input.isEmpty())
        {
            this.progress = 0;
            this.total = 0;
            return MachineStatus.IDLE;
        }

        /* Use the matching compacting recipe, or fall back to drumming
           contaminated items that have none. */
        int inputAmount;
        ItemStack result;
        int time;
        // A matching recipe takes priority over the contamination fallback.
        RecipeHolder<CompactingRecipe> compacted = MachineRecipes.compacting(level, input).orElse(null);
        if (compacted != null)
        {
            inputAmount = compacted.value().input().count();
            result = compacted.value().result().create();
            time = compacted.value().time();
        }
        else if (Contamination.isContaminated(input))
        {
            // Capped at the item's max stack size so one slot can always hold enough; for example,
            // a configured 100 with a stack size of 64 needs 64.
            inputAmount = Math.min(ArcforgeConfig.CONTAMINATED_PER_DRUM.getAsInt(), input.getMaxStackSize());
            result = new ItemStack(ModItems.LOW_LEVEL_WASTE_DRUM.get());
            time = TIME;
        }
        else
        {
            // Neither a recipe nor contaminated, so progress is reset and the machine stays idle.
            this.progress = 0;
            this.total = 0;
            return MachineStatus.IDLE;
        }
        // Set before the blocking checks, so the menu shows the cycle length even when the machine
        // is waiting. Progress is kept through the blocked statuses that follow.
        this.total = UpgradeType.time(time, this.upgrades(UpgradeType.SPEED));

        if (input.getCount() < inputAmount)
        {
            return MachineStatus.MISSING_ITEMS;
        }
        if (!this.items.getStack(SLOT_DRUM).is(ModItems.WASTE_DRUM.get()))
        {
            return MachineStatus.NO_DRUM;
        }
        if (!fits(this.items.getStack(SLOT_OUTPUT), result))
        {
            return MachineStatus.OUTPUT_FULL;
        }
        int cost = energyPerTick();
        // If there is not enough stored energy, progress does not move this tick.
        if (!this.energy.consume(cost))
        {
            return MachineStatus.NO_POWER;
        }

        this.usage = cost;
        this.progress++;
        // For example, with total 160, the 160th powered tick completes the cycle.
        if (this.progress >= this.total)
        {
            // The input shrinks by the recipe amount; a count that reaches zero leaves an empty
            // stack.
            this.items.setStack(SLOT_INPUT, input.copyWithCount(input.getCount() - inputAmount));
            ItemStack drum = this.items.getStack(SLOT_DRUM);
            this.items.setStack(SLOT_DRUM, drum.copyWithCount(drum.getCount() - 1));
            ItemStack current = this.items.getStack(SLOT_OUTPUT);
            // fits was checked above, so the merged count stays within the output's max stack
            // size.
            this.items.setStack(SLOT_OUTPUT, current.isEmpty() ? result.copy() : current.copyWithCount(current.getCount() + result.getCount()));
            // The reported count is the input consumed plus the one drum.
            this.controlState.completed(result.copy(), inputAmount + 1);
            ArcforgeAdvancements.produced(this, result, null, "compacting");
            this.progress = 0;
        }
        // Marks the entity dirty on every working tick so the progress change is saved.
        this.setChanged();
        return MachineStatus.COMPACTING;
    }

    private static boolean fits(ItemStack slot, ItemStack result)
    {
        // Because && binds tighter than ||, this reads as: the slot is empty, or it holds the same
        // item with room for the whole result.
        return slot.isEmpty() || ItemStack.isSameItemSameComponents(slot, result)
            && slot.getCount() + result.getCount() <= slot.getMaxStackSize();
    }

    public int getProgress() { return this.progress; }
    public int getTotal() { return this.total; }
    public int getUsage() { return this.usage; }
    public ConsumerEnergyHandler getEnergy() { return this.energy; }

    public @Nullable ResourceHandler<ItemResource> getItemHandler(@Nullable Direction side)
    {
        // A null mode, such as an unsided query, gets the combined view. NONE and ENERGY faces get
        // no item handler.
        SideMode mode = this.modeFor(side);
        if (mode == null)
        {
            return this.itemAutomation;
        }
        return switch (mode)
        {
            case INPUT -> this.itemInput;
            case OUTPUT -> this.itemOutput;
            default -> null;
        };
    }

    public @Nullable EnergyHandler getEnergyHandler(@Nullable Direction side)
    {
        SideMode mode = this.modeFor(side);
        // Energy is exposed to unsided queries and to ENERGY faces only.
        return mode == null || mode == SideMode.ENERGY ? this.energy : null;
    }

    @Override
    public ConnectionMode getConduitConnection(Direction side, ConduitType type)
    {
        SideMode mode = this.modeFor(side);
        return switch (type)
        {
            // Items connect in or out by face mode. Energy faces only accept power, and fluid, gas
            // and thermal conduits never connect.
            case ITEM -> mode == SideMode.INPUT ? ConnectionMode.INPUT : mode == SideMode.OUTPUT ? ConnectionMode.OUTPUT : ConnectionMode.NONE;
            case ENERGY -> mode == SideMode.ENERGY ? ConnectionMode.INPUT : ConnectionMode.NONE;
            case FLUID, GAS, THERMAL -> ConnectionMode.NONE;
        };
    }

    @Override
    protected void loadAdditional(ValueInput input)
    {
        super.loadAdditional(input);
        this.energy.deserialize(input.childOrEmpty("energy"));
        // Only energy and progress are stored. Total and usage are rebuilt by the next tick.
        this.progress = input.getIntOr("progress", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output)
    {
        super.saveAdditional(output);
        this.energy.serialize(output.child("energy"));
        output.putInt("progress", this.progress);
    }

    @Override
    public Component getDisplayName()
    {
        return Component.translatable("container.arcforge.waste_compactor");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player)
    {
        return new WasteCompactorMenu(containerId, inventory, this.worldPosition, this.items, this.data);
    }
}
