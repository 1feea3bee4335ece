/*
 * Runs the shared logic of a fluid refining machine. The constructor builds the optional energy
 * and heat buffers, the filtered feed and product tanks, and the automation views over them from a
 * process and a layout. Each server tick, `tick` picks a recipe from the feed contents and checks
 * its preconditions in a fixed order. It then draws power and heat and advances progress; on
 * completion `finish` moves fluids in one transaction, adds the item result, wears the catalyst
 * and reports to the control state. Progress, the recipe id, catalyst wear and cracking mode
 * persist through `save`/`load`, and every state change calls the `changed` callback.
 */
package net.torrorel.arcforge.machine.refining;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStackTemplate;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.torrorel.arcforge.heat.HeatBuffer;
import net.torrorel.arcforge.heat.HeatHandler;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.control.MachineControlState;
import net.torrorel.arcforge.recipe.CrackingMode;
import net.torrorel.arcforge.recipe.MachineRecipes;
import net.torrorel.arcforge.recipe.RefiningProcess;
import net.torrorel.arcforge.recipe.RefiningRecipe;
import net.torrorel.arcforge.steam.Gases;
import net.torrorel.arcforge.transfer.AutomationResourceHandler;
import net.torrorel.arcforge.transfer.energy.ConsumerEnergyHandler;
import net.torrorel.arcforge.transfer.fluid.FilteredFluidTank;
import net.torrorel.arcforge.transfer.item.MachineItemHandler;
import net.torrorel.arcforge.upgrade.UpgradeType;

import org.jspecify.annotations.Nullable;

/** Everything a refinery-shaped machine shares: fluid I/O, the selected recipe, catalyst wear. */
public final class RefiningCore {
    /**
     * Slot indexes below zero mean the machine has no such slot: the catalyst logic is skipped and
     * any recipe with an item result never fits.
     */
    public record Layout(int catalystSlot, int itemSlot, int energyCapacity, int maxInput,
                         int heatCapacity, int maxTemperature, int feedCapacity, int productCapacity,
                         int secondFeedCapacity) {
        /** Constructor without a second feed capacity. */
        public Layout(int catalystSlot, int itemSlot, int energyCapacity, int maxInput,
                      int heatCapacity, int maxTemperature, int feedCapacity, int productCapacity) {
            // A zero second-feed capacity is still valid for a second-feed process, because the
            // constructor raises it to a one-unit tank with Math.max(1, ...).
            this(catalystSlot, itemSlot, energyCapacity, maxInput, heatCapacity, maxTemperature,
                    feedCapacity, productCapacity, 0);
        }
    }

    private final RefiningProcess process;
    private final Layout layout;
    private final MachineItemHandler items;
    private final Runnable changed;
    private final MachineControlState control;

    private final @Nullable ConsumerEnergyHandler energy;
    private final @Nullable HeatBuffer heat;
    private final @Nullable HeatHandler heatInput;
    private final FilteredFluidTank feed;
    private final @Nullable FilteredFluidTank secondFeed;
    private final @Nullable ResourceHandler<FluidResource> secondFeedInput;
    private final FilteredFluidTank[] products;
    @SuppressWarnings("unchecked") private final ResourceHandler<FluidResource>[] productOutputs;
    private final ResourceHandler<FluidResource> feedInput;
    private final ResourceHandler<FluidResource> liquidOutputs;
    private final ResourceHandler<FluidResource> gasOutputs;
    private final ResourceHandler<FluidResource> allOutputs;
    private final ResourceHandler<FluidResource> all;
    private final ResourceHandler<FluidResource> interaction;
    /**
     * Cache of the views built by outputHolding, one per fluid species; entries are created on
     * first request and never removed.
     */
    private final Map<Fluid, ResourceHandler<FluidResource>> holding = new HashMap<>();

    /**
     * Ticks spent on the current recipe; it is compared against total, which is recomputed every
     * tick from the recipe and speed upgrades.
     */
    private int progress;
    private int total;
    /**
     * Energy and heat actually drawn this tick, reset at the top of tick so blocked or idle ticks
     * report zero.
     */
    private int usage;
    private int heatUsage;
    /**
     * Completed crafts on the current catalyst item; catalystItem remembers which item that wear
     * belongs to, so inserting a different item restarts the count.
     */
    private int catalystUsed;
    private @Nullable Item catalystItem;
    /**
     * Id of the recipe progress belongs to; a change of matched id resets progress.
     */
    private @Nullable Identifier current;
    private @Nullable RefiningRecipe recipe;
    private CrackingMode mode = CrackingMode.CATALYTIC;

    public RefiningCore(RefiningProcess process, Layout layout, MachineItemHandler items,
                        Supplier<@Nullable Level> level, Runnable changed, MachineControlState control) {
        this.process = process;
        this.layout = layout;
        this.items = items;
        this.changed = changed;
        this.control = control;

        // Only powered processes get an energy buffer; without one, any recipe with a positive
        // energy draw stops at NO_POWER.
        energy = process.powered() ? new ConsumerEnergyHandler(layout.energyCapacity(), layout.maxInput(), changed) : null;
        heat = process.heated() ? new HeatBuffer(layout.heatCapacity(), layout.maxTemperature(), changed) : null;
        heatInput = heat != null ? heat.input(Integer.MAX_VALUE) : null;

        // The filter asks the recipe set through the level supplier each time it runs, so accepted
        // fluids follow the recipes loaded in whatever level is current, which may be null.
        feed = new FilteredFluidTank(layout.feedCapacity(),
                f -> MachineRecipes.isRefiningInput(level.get(), process, f), changed);
        secondFeed = process.secondFeed() != null
                ? new FilteredFluidTank(Math.max(1, layout.secondFeedCapacity()),
                        f -> MachineRecipes.isRefiningSecondInput(level.get(), process, f), changed)
                : null;
        // Insert-only view over the second feed: its first predicate allows every slot and its
        // second allows none, the same pattern feedInput uses.
        secondFeedInput = secondFeed != null
                ? new AutomationResourceHandler<>(secondFeed, slot -> true, slot -> false) : null;
        int n = process.tanks();
        products = new FilteredFluidTank[n];
        productOutputs = new ResourceHandler[n];
        List<ResourceHandler<FluidResource>> liquids = new ArrayList<>();
        List<ResourceHandler<FluidResource>> gases = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Copy of the loop index, because the lambda below needs an effectively final value.
            int product = i;
            FilteredFluidTank tank = new FilteredFluidTank(layout.productCapacity(),
                    fluid -> MachineRecipes.isRefiningProduct(level.get(), process, product, fluid), changed);
            products[i] = tank;
            // Extract-only view of this product tank, the opposite pattern to the feed views.
            productOutputs[i] = new AutomationResourceHandler<>(tank, slot -> false, slot -> true);
            // Separate extract-only views that expose a tank only while it holds a liquid, or a gas.
            liquids.add(new AutomationResourceHandler<>(tank, slot -> false,
                    slot -> tank.getAmount() > 0 && !Gases.isGas(tank.getResource(0))));
            gases.add(new AutomationResourceHandler<>(tank, slot -> false,
                    slot -> tank.getAmount() > 0 && Gases.isGas(tank.getResource(0))));
        }

        feedInput = new AutomationResourceHandler<>(feed, slot -> true, slot -> false);
        liquidOutputs = new CombinedResourceHandler<>(liquids.toArray(ResourceHandler[]::new));
        gasOutputs = new CombinedResourceHandler<>(gases.toArray(ResourceHandler[]::new));
        // Product tanks in index order; interaction puts this first, so product tanks come before
        // the feeds there.
        allOutputs = new CombinedResourceHandler<>(productOutputs);
        List<ResourceHandler<FluidResource>> every = new ArrayList<>();
        every.add(feedInput);
        if (secondFeedInput != null) every.add(secondFeedInput);
        every.addAll(List.of(productOutputs));
        // Feed, then the second feed when present, then every product tank.
        all = new CombinedResourceHandler<>(every.toArray(ResourceHandler[]::new));
        // Interaction sees the product outputs first, then the feed inputs.
        interaction = secondFeedInput != null
                ? new CombinedResourceHandler<>(allOutputs, feedInput, secondFeedInput)
                : new CombinedResourceHandler<>(allOutputs, feedInput);
    }

    public RefiningProcess process() { return process; }
    public Layout layout() { return layout; }
    public CrackingMode mode() { return mode; }

    /**
     * Only cracking machines switch mode, and only on an actual change; a new mode changes the
     * recipe lookup, so the next tick may match another recipe and reset progress.
     */
    public void setMode(CrackingMode mode) {
        if (process == RefiningProcess.CRACKING && this.mode != mode) {
            this.mode = mode;
            changed.run();
        }
    }

    /** The product set this machine actually makes: cracking derives it from mode, others fixed. */
    public List<Fluid> layoutProducts() {
        return process == RefiningProcess.CRACKING ? mode.products() : process.products();
    }

    /**
     * @param runs            the owner is not disabled
     * @param speedUpgrades   number of speed upgrades
     * @param energyUpgrades  number of energy-efficiency upgrades
     * @return the matching status (DISABLED short-circuits)
     */
    public MachineStatus tick(ServerLevel level, boolean runs, int speedUpgrades, int energyUpgrades) {
        // Cleared before any early return so the displayed draw is zero unless this tick runs.
        usage = 0;
        heatUsage = 0;
        // An empty slot leaves catalystItem untouched, so taking the same catalyst out and putting
        // it back keeps its wear, while a different item resets catalystUsed to zero.
        if (layout.catalystSlot() >= 0) {
            ItemStack catalyst = items.getStack(layout.catalystSlot());
            Item inserted = catalyst.isEmpty() ? null : catalyst.getItem();
            if (inserted != null && inserted != catalystItem) {
                catalystItem = inserted;
                catalystUsed = 0;
                changed.run();
            }
        }
        // A recipe is looked up only when the feed holds fluid; the lookup gets the feed's fluid,
        // its amount and the cracking mode.
        Optional<RecipeHolder<RefiningRecipe>> match = feed.getAmount() > 0
                ? MachineRecipes.refining(level, process, new RefiningRecipe.Input(feed.getResource(0), feed.getAmount()), mode)
                : Optional.empty();
        Identifier next = match.map(holder -> holder.id().identifier()).orElse(null);
        // Progress restarts when no recipe matches or the matched id differs from the one progress
        // was made on.
        if (next == null || !next.equals(current)) {
            if (progress != 0) {
                progress = 0;
                changed.run();
            }
            current = next;
        }
        recipe = match.map(RecipeHolder::value).orElse(null);
        // The recipe and total are set even when the machine is disabled, so progress(), total()
        // and minTemperature() still describe the pending recipe.
        total = recipe != null ? UpgradeType.time(recipe.ticks(), speedUpgrades) : 0;

        if (!runs) return MachineStatus.DISABLED;
        // Fluid in the feed that matches no recipe reports MISSING_FLUID; an empty feed reports
        // IDLE.
        if (recipe == null) return feed.getAmount() > 0 ? MachineStatus.MISSING_FLUID : MachineStatus.IDLE;
        // A chemical-reaction process withholds until its second reagent is present in sufficient quantity.
        if (recipe.secondInput().isPresent()
                && (secondFeed == null || secondFeed.getAmount() <= 0
                        || !recipe.hasSecond(secondFeed.getResource(0), secondFeed.getAmount()))) {
            return process.missingSecond();
        }
        // Recipes that use a catalyst need a matching one in the catalyst slot.
        if (recipe.usesCatalyst() && !recipe.isCatalyst(catalystStack())) return MachineStatus.NO_CATALYST;
        // All blocking checks run before any energy or heat is taken, so a blocked machine draws
        // nothing.
        if (!fits(recipe)) return MachineStatus.OUTPUT_FULL;
        double speedMultiplier = UpgradeType.speedMultiplier(speedUpgrades);
        // Heat per tick scales with speed and rounds up: heatPerTick 5 at a 1.5 speed multiplier
        // gives ceil(7.5) = 8.
        int heatDraw = (int) Math.ceil(recipe.heatPerTick() * speedMultiplier);
        // Heat must both be hot enough and hold at least this tick's draw; unheated processes skip
        // the check.
        if (heat != null && (heat.getTemperature() < recipe.minTemp() || heat.getStored() < heatDraw)) {
            return MachineStatus.TOO_COLD;
        }
        // Energy scales with speed and the efficiency multiplier and rounds up: 20 per tick, speed
        // 1.5, cost 0.8 gives ceil(24.0) = 24.
        int draw = (int) Math.ceil(recipe.energyPerTick() * speedMultiplier * UpgradeType.energyCostMultiplier(energyUpgrades));
        // Energy is consumed before heat is removed, so a failed consume leaves the heat buffer
        // untouched.
        if (draw > 0 && (this.energy == null || !this.energy.consume(draw))) return MachineStatus.NO_POWER;

        usage = draw;
        // heatUsage records what remove returned rather than the requested draw.
        if (heat != null && heatDraw > 0) heatUsage = heat.remove(heatDraw);
        // With total 100 the craft finishes on the 100th running tick; >= also finishes at once if
        // speed upgrades lower total below current progress.
        if (++progress >= total) {
            progress = 0;
            finish(recipe);
        }
        changed.run();
        return process.runningStatus();
    }

    private net.minecraft.world.item.ItemStack catalystStack() {
        return layout.catalystSlot() >= 0 ? items.getStack(layout.catalystSlot())
                : net.minecraft.world.item.ItemStack.EMPTY;
    }

    /**
     * Product i must go into tank i: a recipe with more products than tanks never fits, and each
     * tank must be empty or hold the same fluid and have room for the full amount.
     */
    private boolean fits(RefiningRecipe recipe) {
        List<FluidStackTemplate> products = recipe.fluids();
        for (int i = 0; i < products.size(); i++) {
            FluidStackTemplate product = products.get(i);
            if (i >= this.products.length) return false;
            FilteredFluidTank tank = this.products[i];
            if (tank.getAmount() > 0 && tank.getResource(0).getFluid() != product.fluid().value()
                    || tank.getSpace() < product.amount()) return false;
        }

        net.minecraft.world.item.ItemStack item = recipe.itemResult();
        if (item.isEmpty()) return true;
        // A recipe with an item result needs an item slot that is empty, or holds the same item
        // and components with room for the whole result under the stack limit.
        if (layout.itemSlot() < 0) return false;
        net.minecraft.world.item.ItemStack slot = items.getStack(layout.itemSlot());
        return slot.isEmpty() || net.minecraft.world.item.ItemStack.isSameItemSameComponents(slot, item)
                && slot.getCount() + item.getCount() <= slot.getMaxStackSize();
    }

    private void finish(RefiningRecipe recipe) {
        // The feed extractions and product insertions commit together in one root transaction; the
        // product insertions rely on fits having confirmed space this tick.
        try (Transaction tx = Transaction.openRoot()) {
            feed.extract(0, feed.getResource(0), recipe.input().amount(), tx);
            if (secondFeed != null && recipe.secondInput().isPresent()) {
                secondFeed.extract(0, secondFeed.getResource(0),
                        recipe.secondInput().get().amount(), tx);
            }
            List<FluidStackTemplate> products = recipe.fluids();
            for (int i = 0; i < products.size(); i++) {
                this.products[i].insert(0, FluidResource.of(products.get(i).fluid().value()),
                        products.get(i).amount(), tx);
            }
            tx.commit();
        }

        net.minecraft.world.item.ItemStack item = recipe.itemResult();
        if (!item.isEmpty()) {
            // The item slot is written directly; fits already confirmed the slot is empty or can
            // take the added count.
            net.minecraft.world.item.ItemStack slot = items.getStack(layout.itemSlot());
            items.setStack(layout.itemSlot(), slot.isEmpty() ? item : slot.copyWithCount(slot.getCount() + item.getCount()));
        }

        if (recipe.usesCatalyst()) {
            net.minecraft.world.item.ItemStack catalyst = catalystStack();
            // A catalyst item is used up after catalystUses crafts: with catalystUses 4, the
            // fourth completed craft removes one item and restarts the count.
            if (++catalystUsed >= recipe.catalystUses()) {
                catalystUsed = 0;
                items.setStack(layout.catalystSlot(), catalyst.copyWithCount(catalyst.getCount() - 1));
                // Removing the last catalyst item forgets it, so the next insertion counts as a
                // new catalyst and its wear starts from zero.
                if (catalyst.getCount() <= 1) catalystItem = null;
            }
        }
        // Reports the item and fluid results, one consumed catalyst when the count has just been
        // reset, and the total input amount, which adds the second input's amount when the recipe
        // has one.
        control.completed(item.isEmpty() ? List.of() : List.of(item.copy()),
                recipe.fluids().stream().map(FluidStackTemplate::create).toList(),
                recipe.usesCatalyst() && catalystUsed == 0 ? 1 : 0,
                recipe.input().amount() + recipe.secondInput().map(second -> second.amount()).orElse(0));
    }

    /** First product of the current recipe, or null without one. */
    public @Nullable Fluid mainProduct() {
        // Follows the recipe picked on the last tick, so it is null before the first tick and
        // while no recipe matches.
        return recipe != null && !recipe.fluids().isEmpty() ? recipe.fluids().get(0).fluid().value() : null;
    }

    public @Nullable ConsumerEnergyHandler energy() { return energy; }
    public @Nullable HeatBuffer heat() { return heat; }
    public @Nullable HeatHandler heatInput() { return heatInput; }
    public FilteredFluidTank feed() { return feed; }
    /** Optional second reagent feed (chemical-reaction processes); null for single-input machines. */
    public @Nullable FilteredFluidTank secondFeed() { return secondFeed; }
    public @Nullable ResourceHandler<FluidResource> secondFeedInput() { return secondFeedInput; }
    public FilteredFluidTank product(int slot) { return products[slot]; }
    public ResourceHandler<FluidResource> productOutput(int tank) { return productOutputs[tank]; }
    public int productCount() { return products.length; }

    public ResourceHandler<FluidResource> feedInput() { return feedInput; }
    public ResourceHandler<FluidResource> liquidOutputs() { return liquidOutputs; }
    public ResourceHandler<FluidResource> gasOutputs() { return gasOutputs; }
    public ResourceHandler<FluidResource> allOutputs() { return allOutputs; }
    /** Extract-only pipe through one product tank (null if that product isn't made here). */
    public @Nullable ResourceHandler<FluidResource> outputFor(Fluid product) {
        // Indexes by the process's fixed product list, not layoutProducts, so for cracking the
        // slot does not follow the selected mode.
        int slot = process.products().indexOf(product);
        return slot >= 0 && slot < productOutputs.length ? productOutputs[slot] : null;
    }

    /**
     * Extract-only handler exposing only the product tanks currently holding {@code species}.
     */
    public ResourceHandler<FluidResource> outputHolding(Fluid species) {
        // Each tank's extract predicate checks the tank's contents when it is called, so a cached
        // view follows what the tanks hold at the moment it is used.
        return holding.computeIfAbsent(species, key -> {
            List<ResourceHandler<FluidResource>> tanks = new ArrayList<>();
            for (FilteredFluidTank tank : products) {
                tanks.add(new AutomationResourceHandler<>(tank, slot -> false,
                        slot -> tank.getAmount() > 0 && tank.getResource(0).getFluid() == key));
            }
            return new CombinedResourceHandler<>(tanks.toArray(ResourceHandler[]::new));
        });
    }
    public ResourceHandler<FluidResource> all() { return all; }
    public ResourceHandler<FluidResource> interaction() { return interaction; }

    public int progress() { return progress; }
    public int total() { return total; }
    public int usage() { return usage; }
    public int heatUsage() { return heatUsage; }
    public int minTemperature() { return recipe != null ? recipe.minTemp() : 0; }
    public int catalystLeft() {
        // Reports zero unless the current recipe uses a catalyst and the slot holds a matching
        // one; with catalystUses 4 and catalystUsed 1, three crafts remain.
        return recipe != null && recipe.usesCatalyst() && recipe.isCatalyst(catalystStack())
                ? Math.max(0, recipe.catalystUses() - catalystUsed) : 0;
    }
    public int catalystLife() { return recipe != null && recipe.usesCatalyst() ? recipe.catalystUses() : 0; }

    public static int fluidId(FilteredFluidTank tank) {
        // Empty tanks give -1; otherwise the result is the fluid's numeric registry id.
        return tank.getAmount() > 0 ? BuiltInRegistries.FLUID.getId(tank.getResource(0).getFluid()) : -1;
    }

    /**
     * Keys mirror save; heat reads from the root input rather than a child, matching how save
     * writes it.
     */
    public void load(ValueInput input) {
        if (energy != null) energy.deserialize(input.childOrEmpty("energy"));
        if (heat != null) heat.deserialize(input);
        feed.deserialize(input.childOrEmpty("feed"));
        if (secondFeed != null) secondFeed.deserialize(input.childOrEmpty("second_feed"));
        for (int i = 0; i < products.length; i++) products[i].deserialize(input.childOrEmpty("product_" + i));
        progress = input.getIntOr("progress", 0);
        catalystUsed = input.getIntOr("catalyst_used", 0);
        // An unparsable id or an item missing from the registry leaves catalystItem null, so the
        // next tick treats the slot's item as a fresh catalyst.
        catalystItem = input.getString("catalyst").map(Identifier::tryParse)
                .flatMap(id -> id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id)).orElse(null);
        // Only the recipe id is restored; when the first tick matches the same id, the loaded
        // progress is kept instead of reset.
        current = input.getString("recipe").map(Identifier::tryParse).orElse(null);
        // Non-cracking processes always load CATALYTIC, matching save, which writes the mode only
        // for cracking.
        mode = process == RefiningProcess.CRACKING
                ? CrackingMode.byName(input.getStringOr("mode", CrackingMode.CATALYTIC.getSerializedName()))
                : CrackingMode.CATALYTIC;
    }

    public void save(ValueOutput output) {
        if (energy != null) energy.serialize(output.child("energy"));
        if (heat != null) heat.serialize(output);
        feed.serialize(output.child("feed"));
        if (secondFeed != null) secondFeed.serialize(output.child("second_feed"));
        // Product tanks are keyed by index, so loading needs the same number and order of tanks.
        for (int i = 0; i < products.length; i++) products[i].serialize(output.child("product_" + i));
        output.putInt("progress", progress);
        output.putInt("catalyst_used", catalystUsed);
        if (catalystItem != null) output.putString("catalyst", BuiltInRegistries.ITEM.getKey(catalystItem).toString());
        if (current != null) output.putString("recipe", current.toString());
        if (process == RefiningProcess.CRACKING) output.putString("mode", mode.getSerializedName());
    }

    /** Product species to show for slot {@code slot}: the real one if stored, else the current mode layout's. */
    public Fluid shownProduct(int slot) {
        // An empty tank shows the fluid the current layout assigns to its slot, or EMPTY past the
        // end of that list.
        FilteredFluidTank tank = products[slot];
        List<Fluid> laidOut = layoutProducts();
        return tank.getAmount() > 0 ? tank.getResource(0).getFluid()
                : slot < laidOut.size() ? laidOut.get(slot) : Fluids.EMPTY;
    }

    /** True if the process is catalysed and {@code stack} is one of its catalysts. */
    public static boolean isCatalyst(@Nullable Level level, RefiningProcess process, ItemResource stack) {
        // Uncatalysed processes reject every item without querying recipes; the resource is
        // checked as a one-item stack.
        return process.catalysed() && MachineRecipes.isRefiningCatalyst(level, process, stack.toStack(1));
    }
}
