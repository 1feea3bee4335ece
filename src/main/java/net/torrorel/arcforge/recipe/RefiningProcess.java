package net.torrorel.arcforge.recipe;

import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.material.Fluid;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.machine.MachineStatus;
import net.torrorel.arcforge.machine.config.SideMode;
import net.torrorel.arcforge.registry.ModFluids;
import net.torrorel.arcforge.registry.ModRecipes;

import org.jspecify.annotations.Nullable;

/**
 * Every refining process, all sharing the one {@link RefiningRecipe} shape.
 *
 * <p>Each process knows its own {@link RecipeType recipe type} / {@link RecipeSerializer serializer},
 * tank {@link #tanks() count}, default {@link #defaultTime() time}, and which fluids it {@link
 * #products() yields}.
 */
public enum RefiningProcess implements StringRepresentable {
    /** Catalytic cracking with a hydrogen second feed; yields the catalytic cracking products. */
    CRACKING("cracking", true, false, true, false,
            MachineStatus.CRACKING, CrackingMode.CATALYTIC::products, ArcforgeConfig.CRACKING_TIME::getAsInt,
            SideMode.HYDROGEN),
    /** Reforming into gasoline plus by-product hydrogen. */
    REFORMING("reforming", true, false, false, false,
            MachineStatus.REFORMING, () -> List.of(ModFluids.GASOLINE.get(), ModFluids.HYDROGEN.get()), ArcforgeConfig.REFORMER_TIME::getAsInt),
    /** Coking into refinery gas and heavy oil, plus an item product. */
    COKING("coking", true, false, false, true,
            MachineStatus.COKING, () -> List.of(ModFluids.REFINERY_GAS.get(), ModFluids.HEAVY_OIL.get()), ArcforgeConfig.COKER_TIME::getAsInt),
    /** Powered, unheated lubricant blending. */
    BLENDING("lubricant_blending", false, true, false, false,
            MachineStatus.BLENDING, () -> List.of(ModFluids.LUBRICANT.get()), ArcforgeConfig.BLENDER_TIME::getAsInt),
    /**
     * The flags are positional (heated, powered, catalysed, makesItem). Hydrotreating is heated
     * and powered, takes hydrogen as its second feed, and yields diesel and hydrogen sulfide.
     */
    HYDROTREATING("hydrotreating", true, true, false, false,
            MachineStatus.HYDROTREATING, () -> List.of(ModFluids.DIESEL.get(), ModFluids.HYDROGEN_SULFIDE.get()),
            ArcforgeConfig.HYDROTREATER_TIME::getAsInt, SideMode.HYDROGEN),
    /**
     * Sulfur recovery is heated and makes an item. Its second feed is oxygen, and its only fluid
     * product is steam.
     */
    SULFUR_RECOVERY("sulfur_recovery", true, false, false, true,
            MachineStatus.RECOVERING_SULFUR, () -> List.of(ModFluids.STEAM.get()), ArcforgeConfig.SULFUR_RECOVERY_TIME::getAsInt,
            SideMode.OXYGEN),
    /**
     * Steam reforming is heated, takes steam as its second feed, and yields hydrogen and carbon
     * dioxide.
     */
    STEAM_REFORMING("steam_reforming", true, false, false, false,
            MachineStatus.STEAM_REFORMING, () -> List.of(ModFluids.HYDROGEN.get(), ModFluids.CARBON_DIOXIDE.get()),
            ArcforgeConfig.SMR_TIME::getAsInt, SideMode.STEAM),
    /**
     * Steam cracking is heated, takes steam as its second feed, and has four product tanks.
     */
    STEAM_CRACKING("steam_cracking", true, false, false, false,
            MachineStatus.STEAM_CRACKING, () -> List.of(ModFluids.ETHYLENE.get(), ModFluids.PROPYLENE.get(),
                    ModFluids.HYDROGEN.get(), ModFluids.HEAVY_OIL.get()), ArcforgeConfig.STEAM_CRACKER_TIME::getAsInt,
            SideMode.STEAM);

    private final String name;
    private final boolean heated;
    private final boolean powered;
    private final boolean catalysed;
    private final boolean makesItem;
    private final MachineStatus running;
    private final Supplier<List<Fluid>> products;
    /**
     * This is read through a supplier so each call sees the current config value.
     */
    private final IntSupplier defaultTime;
    /** The side mode a <em>second</em> feed comes through (hydrotreating →
     * {@link SideMode#HYDROGEN}), or {@code null} for a single-input process. */
    private final @Nullable SideMode secondFeed;

    /**
     * This form is for single-input processes; it leaves secondFeed null.
     */
    RefiningProcess(String name, boolean heated, boolean powered, boolean catalysed, boolean makesItem,
                    MachineStatus running, Supplier<List<Fluid>> products, IntSupplier defaultTime) {
        this(name, heated, powered, catalysed, makesItem, running, products, defaultTime, null);
    }

    RefiningProcess(String name, boolean heated, boolean powered, boolean catalysed, boolean makesItem,
                    MachineStatus running, Supplier<List<Fluid>> products, IntSupplier defaultTime, @Nullable SideMode secondFeed) {
        this.name = name;
        this.heated = heated;
        this.powered = powered;
        this.catalysed = catalysed;
        this.makesItem = makesItem;
        this.running = running;
        this.products = products;
        this.defaultTime = defaultTime;
        this.secondFeed = secondFeed;
    }

    /** The side mode this process needs for a second feed, or {@code null} if it has a single input. */
    public @Nullable SideMode secondFeed() {
        return secondFeed;
    }

    /** The status to show when the second feed is missing. Distinguishes hydrogen, oxygen and steam;
     *  anything else falls back to the generic missing-fluid status. */
    public MachineStatus missingSecond() {
        // For example, SULFUR_RECOVERY gives NO_OXYGEN. A single-input process, whose secondFeed
        // is null, gives MISSING_FLUID.
        return secondFeed == SideMode.HYDROGEN ? MachineStatus.NO_HYDROGEN
                : secondFeed == SideMode.OXYGEN ? MachineStatus.NO_OXYGEN
                : secondFeed == SideMode.STEAM ? MachineStatus.NO_STEAM : MachineStatus.MISSING_FLUID;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** Whether this process needs heat. */
    public boolean heated() {
        return heated;
    }

    /** Whether this process draws power. */
    public boolean powered() {
        return powered;
    }

    /** Whether this process needs a catalyst. */
    public boolean catalysed() {
        return catalysed;
    }

    /** Whether this process also produces output <em>items</em>. */
    public boolean makesItem() {
        return makesItem;
    }

    /** The status this process shows while running. */
    public MachineStatus runningStatus() {
        return running;
    }

    /** The fluids this process yields, one per product tank. */
    public List<Fluid> products() {
        // The supplier runs on every call. CRACKING reuses the catalytic mode's list, so editing
        // that list also changes cracking's products and tank count.
        return products.get();
    }

    /** How many product tanks this process draws (its {@link #products() product} count). */
    public int tanks() {
        // The product list is rebuilt on each call, so CRACKING gives 4 and BLENDING gives 1.
        return products.get().size();
    }

    /** The config-surfaced default recipe time.
     *  A supplier so it reads NeoForge config at call-time, after it has loaded. */
    public int defaultTime() {
        return defaultTime.getAsInt();
    }

    /** The registered recipe type this process runs. */
    public RecipeType<RefiningRecipe> type() {
        // This switch has no default, so a new constant fails to compile until it is added here
        // and in serializer().
        return switch (this) {
            case CRACKING -> ModRecipes.CRACKING.get();
            case REFORMING -> ModRecipes.REFORMING.get();
            case COKING -> ModRecipes.COKING.get();
            case BLENDING -> ModRecipes.LUBRICANT_BLENDING.get();
            case HYDROTREATING -> ModRecipes.HYDROTREATING.get();
            case SULFUR_RECOVERY -> ModRecipes.SULFUR_RECOVERY.get();
            case STEAM_REFORMING -> ModRecipes.STEAM_REFORMING.get();
            case STEAM_CRACKING -> ModRecipes.STEAM_CRACKING.get();
        };
    }

    /** The registered serializer for this process's recipes. */
    public RecipeSerializer<?> serializer() {
        return switch (this) {
            case CRACKING -> ModRecipes.CRACKING_SERIALIZER.get();
            case REFORMING -> ModRecipes.REFORMING_SERIALIZER.get();
            case COKING -> ModRecipes.COKING_SERIALIZER.get();
            case BLENDING -> ModRecipes.LUBRICANT_BLENDING_SERIALIZER.get();
            case HYDROTREATING -> ModRecipes.HYDROTREATING_SERIALIZER.get();
            case SULFUR_RECOVERY -> ModRecipes.SULFUR_RECOVERY_SERIALIZER.get();
            case STEAM_REFORMING -> ModRecipes.STEAM_REFORMING_SERIALIZER.get();
            case STEAM_CRACKING -> ModRecipes.STEAM_CRACKING_SERIALIZER.get();
        };
    }
}
