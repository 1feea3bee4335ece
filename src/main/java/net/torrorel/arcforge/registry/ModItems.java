/*
 * Registers the mod's items through one DeferredRegister.Items: plain items, block items for
 * blocks held in ModBlocks, three fluid buckets, typed tools, fuel rods, hazmat armour and a grid
 * of portable stores built for each kind and tier. Items with a public field can be referenced
 * directly, while those added in the static block (conduits, multiblock parts, reservoirs, heat
 * cells, cylinders and creative blocks) are reached only through their blocks or the registry.
 * Static initialisers run in textual order, so the fields register first, then the static block.
 * portable maps a kind and tier back to an entry of PORTABLES by index.
 */
package net.torrorel.arcforge.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.conduit.ConduitTier;
import net.torrorel.arcforge.item.conduit.ConduitFacadeItem;
import net.torrorel.arcforge.item.nuclear.FuelRodItem;
import net.torrorel.arcforge.item.nuclear.WasteLogItem;
import net.torrorel.arcforge.item.storage.ItemReservoirItem;
import net.torrorel.arcforge.item.storage.LeadBoxItem;
import net.torrorel.arcforge.item.storage.PortableStorageItem;
import net.torrorel.arcforge.item.tool.DosimeterItem;
import net.torrorel.arcforge.item.tool.GeigerCounterItem;
import net.torrorel.arcforge.item.tool.JetpackItem;
import net.torrorel.arcforge.item.tool.SeismicSurveyToolItem;
import net.torrorel.arcforge.item.tool.SurveyRecordItem;
import net.torrorel.arcforge.item.tool.WrenchItem;
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.nuclear.HazmatSuit;

/** Registry for the mod's items. */
public final class ModItems {
    /**
     * Every item lives under the arcforge namespace; a DeferredItem here resolves only after the
     * register has been attached and item registration has run.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("arcforge");

    /**
     * Plain Item instances with default properties, so each stacks to the default of 64.
     */
    public static final DeferredItem<Item> SPEED_UPGRADE = ITEMS.registerItem("speed_upgrade", Item::new, new Item.Properties());
    public static final DeferredItem<Item> ENERGY_UPGRADE = ITEMS.registerItem("energy_upgrade", Item::new, new Item.Properties());
    public static final DeferredItem<Item> HEAT_UPGRADE = ITEMS.registerItem("heat_upgrade", Item::new, new Item.Properties());
    /**
     * Declared as fields because ModFluids reads CRUDE_OIL_BUCKET, SOUR_CRUDE_OIL_BUCKET and
     * BITUMEN_BUCKET through suppliers when it sets up fluid properties.
     */
    public static final DeferredItem<BucketItem> CRUDE_OIL_BUCKET = bucket("crude_oil_bucket", ModFluids.CRUDE_OIL);
    public static final DeferredItem<BucketItem> SOUR_CRUDE_OIL_BUCKET = bucket("sour_crude_oil_bucket", ModFluids.SOUR_CRUDE_OIL);
    public static final DeferredItem<BucketItem> BITUMEN_BUCKET = bucket("bitumen_bucket", ModFluids.BITUMEN);

    /**
     * registerSimpleBlockItem takes the block holder and names the item after the block's registry
     * path.
     */
    public static final DeferredItem<BlockItem> LINK_CONDUIT = ITEMS.registerSimpleBlockItem(ModBlocks.LINK_CONDUIT);
    public static final DeferredItem<BlockItem> WIRED_MACHINE_LINK = ITEMS.registerSimpleBlockItem(ModBlocks.WIRED_MACHINE_LINK);
    public static final DeferredItem<BlockItem> HEAT_PIPE = ITEMS.registerSimpleBlockItem(ModBlocks.HEAT_PIPE);
    public static final DeferredItem<BlockItem> CATALYTIC_REFORMER = ITEMS.registerSimpleBlockItem(ModBlocks.CATALYTIC_REFORMER);
    public static final DeferredItem<BlockItem> COKER = ITEMS.registerSimpleBlockItem(ModBlocks.COKER);
    public static final DeferredItem<BlockItem> LUBRICANT_BLENDER = ITEMS.registerSimpleBlockItem(ModBlocks.LUBRICANT_BLENDER);
    public static final DeferredItem<BlockItem> HYDROTREATER = ITEMS.registerSimpleBlockItem(ModBlocks.HYDROTREATER);
    public static final DeferredItem<BlockItem> SULFUR_RECOVERY_UNIT = ITEMS.registerSimpleBlockItem(ModBlocks.SULFUR_RECOVERY_UNIT);
    public static final DeferredItem<BlockItem> STEAM_METHANE_REFORMER = ITEMS.registerSimpleBlockItem(ModBlocks.STEAM_METHANE_REFORMER);
    public static final DeferredItem<BlockItem> WASTE_COMPACTOR = ITEMS.registerSimpleBlockItem(ModBlocks.WASTE_COMPACTOR);
    public static final DeferredItem<BlockItem> FLARE_STACK = ITEMS.registerSimpleBlockItem(ModBlocks.FLARE_STACK);
    public static final DeferredItem<BlockItem> GAS_WELLHEAD = ITEMS.registerSimpleBlockItem(ModBlocks.GAS_WELLHEAD);
    public static final DeferredItem<BlockItem> ARC_CRUSHER = ITEMS.registerSimpleBlockItem(ModBlocks.ARC_CRUSHER);
    public static final DeferredItem<BlockItem> FIREBOX = ITEMS.registerSimpleBlockItem(ModBlocks.FIREBOX);
    public static final DeferredItem<BlockItem> VITRIFICATION_PLANT = ITEMS.registerSimpleBlockItem(ModBlocks.VITRIFICATION_PLANT);
    public static final DeferredItem<Item> CRACKING_CATALYST = ITEMS.registerItem("cracking_catalyst", Item::new, new Item.Properties());
    public static final DeferredItem<Item> PETROLEUM_COKE = ITEMS.registerItem("petroleum_coke", Item::new, new Item.Properties());
    public static final DeferredItem<Item> COAL_COKE = ITEMS.registerItem("coal_coke", Item::new, new Item.Properties());
    public static final DeferredItem<Item> SULFUR_DUST = ITEMS.registerItem("sulfur_dust", Item::new, new Item.Properties());
    public static final DeferredItem<Item> ASPHALT = ITEMS.registerItem("asphalt", Item::new, new Item.Properties());
    public static final DeferredItem<Item> WASTE_DRUM = ITEMS.registerItem("waste_drum", Item::new, new Item.Properties());
    public static final DeferredItem<Item> LOW_LEVEL_WASTE_DRUM = ITEMS.registerItem("low_level_waste_drum", Item::new, new Item.Properties());
    public static final DeferredItem<Item> STEEL_PIPE = ITEMS.registerItem("steel_pipe", Item::new, new Item.Properties());
    public static final DeferredItem<Item> STEEL_INGOT = ITEMS.registerItem("steel_ingot", Item::new, new Item.Properties());
    public static final DeferredItem<BlockItem> OIL_DERRICK_CONTROLLER = ITEMS.registerSimpleBlockItem(ModBlocks.OIL_DERRICK_CONTROLLER);
    public static final DeferredItem<BlockItem> DERRICK_FRAME = ITEMS.registerSimpleBlockItem(ModBlocks.DERRICK_FRAME);
    public static final DeferredItem<BlockItem> DERRICK_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.DERRICK_CASING);
    public static final DeferredItem<ConduitFacadeItem> CONDUIT_FACADE = ITEMS.registerItem("conduit_facade", ConduitFacadeItem::new, new Item.Properties());

    /**
     * stacksTo(1) caps each of these tool stacks at one.
     */
    public static final DeferredItem<WrenchItem> WRENCH = ITEMS.registerItem("wrench", WrenchItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<SeismicSurveyToolItem> SEISMIC_SURVEY_TOOL = ITEMS.registerItem("seismic_survey_tool",
            SeismicSurveyToolItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<SurveyRecordItem> SURVEY_RECORD = ITEMS.registerItem("survey_record",
            SurveyRecordItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<DosimeterItem> DOSIMETER = ITEMS.registerItem("dosimeter",
            DosimeterItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<GeigerCounterItem> GEIGER_COUNTER = ITEMS.registerItem("geiger_counter",
            GeigerCounterItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<JetpackItem> TEMPERED_JETPACK = ITEMS.registerItem("tempered_jetpack",
            JetpackItem::new, new Item.Properties().stacksTo(1));
    /**
     * Ores, storage blocks and their dusts sit together here; each block item again takes its name
     * from its ModBlocks holder.
     */
    public static final DeferredItem<BlockItem> GALENA_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.GALENA_ORE);
    public static final DeferredItem<BlockItem> URANINITE_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.URANINITE_ORE);
    public static final DeferredItem<BlockItem> DEEPSLATE_URANINITE_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_URANINITE_ORE);
    public static final DeferredItem<BlockItem> HEAVY_MINERAL_SAND = ITEMS.registerSimpleBlockItem(ModBlocks.HEAVY_MINERAL_SAND);
    public static final DeferredItem<BlockItem> IOLITE_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.IOLITE_ORE);
    public static final DeferredItem<BlockItem> IOLITE_BLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.IOLITE_BLOCK);
    public static final DeferredItem<Item> IOLITE_CRYSTAL = ITEMS.registerItem("iolite_crystal", Item::new, new Item.Properties());
    public static final DeferredItem<Item> IOLITE_DUST = ITEMS.registerItem("iolite_dust", Item::new, new Item.Properties());

    /**
     * The containment and reactor structure blocks each get a public field, unlike the multiblock
     * parts registered in the static block.
     */
    public static final DeferredItem<BlockItem> CONTAINMENT_CONCRETE = ITEMS.registerSimpleBlockItem(ModBlocks.CONTAINMENT_CONCRETE);
    public static final DeferredItem<BlockItem> STEEL_LINER = ITEMS.registerSimpleBlockItem(ModBlocks.STEEL_LINER);
    public static final DeferredItem<BlockItem> CONTAINMENT_DOME = ITEMS.registerSimpleBlockItem(ModBlocks.CONTAINMENT_DOME);
    public static final DeferredItem<BlockItem> PENETRATION = ITEMS.registerSimpleBlockItem(ModBlocks.PENETRATION);
    public static final DeferredItem<BlockItem> AIRLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.AIRLOCK);
    public static final DeferredItem<BlockItem> EQUIPMENT_HATCH = ITEMS.registerSimpleBlockItem(ModBlocks.EQUIPMENT_HATCH);
    public static final DeferredItem<BlockItem> HYDROGEN_RECOMBINER = ITEMS.registerSimpleBlockItem(ModBlocks.HYDROGEN_RECOMBINER);
    public static final DeferredItem<BlockItem> CORE_CATCHER = ITEMS.registerSimpleBlockItem(ModBlocks.CORE_CATCHER);
    public static final DeferredItem<BlockItem> SOLIDIFIED_CORIUM = ITEMS.registerSimpleBlockItem(ModBlocks.SOLIDIFIED_CORIUM);
    public static final DeferredItem<BlockItem> LEAD_BLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.LEAD_BLOCK);
    public static final DeferredItem<BlockItem> RAW_URANINITE_BLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.RAW_URANINITE_BLOCK);
    public static final DeferredItem<BlockItem> REACTOR_CASING = ITEMS.registerSimpleBlockItem(ModBlocks.REACTOR_CASING);
    public static final DeferredItem<BlockItem> REACTOR_GLASS = ITEMS.registerSimpleBlockItem(ModBlocks.REACTOR_GLASS);
    public static final DeferredItem<BlockItem> REACTOR_CONTROLLER = ITEMS.registerSimpleBlockItem(ModBlocks.REACTOR_CONTROLLER);
    public static final DeferredItem<BlockItem> RELIEF_VALVE = ITEMS.registerSimpleBlockItem(ModBlocks.RELIEF_VALVE);
    public static final DeferredItem<BlockItem> FUEL_CHANNEL = ITEMS.registerSimpleBlockItem(ModBlocks.FUEL_CHANNEL);
    public static final DeferredItem<BlockItem> CONTROL_ROD_CHANNEL = ITEMS.registerSimpleBlockItem(ModBlocks.CONTROL_ROD_CHANNEL);
    public static final DeferredItem<BlockItem> GRAPHITE_MODERATOR = ITEMS.registerSimpleBlockItem(ModBlocks.GRAPHITE_MODERATOR);
    public static final DeferredItem<BlockItem> STEEL_REFLECTOR = ITEMS.registerSimpleBlockItem(ModBlocks.STEEL_REFLECTOR);
    public static final DeferredItem<BlockItem> FREEZE_PLUG = ITEMS.registerSimpleBlockItem(ModBlocks.FREEZE_PLUG);
    public static final DeferredItem<BlockItem> SPENT_FUEL_RACK = ITEMS.registerSimpleBlockItem(ModBlocks.SPENT_FUEL_RACK);
    public static final DeferredItem<BlockItem> DRY_CASK = ITEMS.registerSimpleBlockItem(ModBlocks.DRY_CASK);
    public static final DeferredItem<BlockItem> DECONTAMINATION_SHOWER = ITEMS.registerSimpleBlockItem(ModBlocks.DECONTAMINATION_SHOWER);
    public static final DeferredItem<BlockItem> GEOLOGICAL_REPOSITORY = ITEMS.registerSimpleBlockItem(ModBlocks.GEOLOGICAL_REPOSITORY);
    public static final DeferredItem<BlockItem> ECCS_ACCUMULATOR = ITEMS.registerSimpleBlockItem(ModBlocks.ECCS_ACCUMULATOR);
    public static final DeferredItem<BlockItem> ECCS_PUMP = ITEMS.registerSimpleBlockItem(ModBlocks.ECCS_PUMP);
    public static final DeferredItem<BlockItem> DRAIN_TANK = ITEMS.registerSimpleBlockItem(ModBlocks.DRAIN_TANK);
    public static final DeferredItem<BlockItem> SALT_PROCESSING_UNIT = ITEMS.registerSimpleBlockItem(ModBlocks.SALT_PROCESSING_UNIT);
    public static final DeferredItem<BlockItem> RAW_GALENA_BLOCK = ITEMS.registerSimpleBlockItem(ModBlocks.RAW_GALENA_BLOCK);
    public static final DeferredItem<Item> URANINITE_DUST = ITEMS.registerItem("uraninite_dust", Item::new, new Item.Properties());
    public static final DeferredItem<Item> YELLOWCAKE = ITEMS.registerItem("yellowcake", Item::new, new Item.Properties());
    public static final DeferredItem<Item> AMMONIUM_DIURANATE = ITEMS.registerItem("ammonium_diuranate", Item::new, new Item.Properties());
    public static final DeferredItem<Item> URANIUM_DIOXIDE = ITEMS.registerItem("uranium_dioxide", Item::new, new Item.Properties());
    public static final DeferredItem<Item> URANIUM_TETRAFLUORIDE = ITEMS.registerItem("uranium_tetrafluoride", Item::new, new Item.Properties());
    public static final DeferredItem<Item> DEPLETED_URANIUM_DUST = ITEMS.registerItem("depleted_uranium_dust", Item::new, new Item.Properties());
    public static final DeferredItem<Item> DEPLETED_URANIUM_INGOT = ITEMS.registerItem("depleted_uranium_ingot", Item::new, new Item.Properties());
    public static final DeferredItem<Item> FLUORITE_DUST = ITEMS.registerItem("fluorite_dust", Item::new, new Item.Properties());
    public static final DeferredItem<Item> RAW_GALENA = ITEMS.registerItem("raw_galena", Item::new, new Item.Properties());
    public static final DeferredItem<Item> LEAD_DUST = ITEMS.registerItem("lead_dust", Item::new, new Item.Properties());
    public static final DeferredItem<Item> LEAD_INGOT = ITEMS.registerItem("lead_ingot", Item::new, new Item.Properties());
    public static final DeferredItem<Item> LEAD_PLATE = ITEMS.registerItem("lead_plate", Item::new, new Item.Properties());
    public static final DeferredItem<Item> SILVER_DUST = ITEMS.registerItem("silver_dust", Item::new, new Item.Properties());
    public static final DeferredItem<Item> MONAZITE = ITEMS.registerItem("monazite", Item::new, new Item.Properties());
    public static final DeferredItem<Item> MONAZITE_DUST = ITEMS.registerItem("monazite_dust", Item::new, new Item.Properties());
    public static final DeferredItem<Item> ZIRCON = ITEMS.registerItem("zircon", Item::new, new Item.Properties());
    public static final DeferredItem<Item> ZIRCON_DUST = ITEMS.registerItem("zircon_dust", Item::new, new Item.Properties());
    public static final DeferredItem<Item> PLATE_DIE = ITEMS.registerItem("plate_die", Item::new, new Item.Properties());
    /**
     * All three rods share the FuelRodItem class and differ only in the FuelRod.FuelType that
     * fuelRod passes in.
     */
    public static final DeferredItem<FuelRodItem> FUEL_ROD = fuelRod("fuel_rod", FuelRod.FuelType.UOX);
    public static final DeferredItem<FuelRodItem> MOX_FUEL_ROD = fuelRod("mox_fuel_rod", FuelRod.FuelType.MOX);
    public static final DeferredItem<FuelRodItem> THORIUM_BLANKET_ROD = fuelRod("thorium_blanket_rod", FuelRod.FuelType.THORIUM);
    public static final DeferredItem<Item> CONTROL_ROD = ITEMS.registerItem("control_rod", Item::new, new Item.Properties());
    public static final DeferredItem<Item> FUEL_PELLET = ITEMS.registerItem("fuel_pellet", Item::new, new Item.Properties());
    public static final DeferredItem<Item> GREEN_FUEL_PELLET = ITEMS.registerItem("green_fuel_pellet", Item::new, new Item.Properties());
    public static final DeferredItem<Item> ZIRCALOY_TUBE = ITEMS.registerItem("zircaloy_tube", Item::new, new Item.Properties());
    public static final DeferredItem<Item> URANIUM_233_OXIDE = ITEMS.registerItem("uranium_233_oxide", Item::new, new Item.Properties());
    public static final DeferredItem<Item> PLUTONIUM_DIOXIDE = ITEMS.registerItem("plutonium_dioxide", Item::new, new Item.Properties());
    public static final DeferredItem<Item> THORIUM_DIOXIDE = ITEMS.registerItem("thorium_dioxide", Item::new, new Item.Properties());
    public static final DeferredItem<Item> RAW_URANINITE = ITEMS.registerItem("raw_uraninite", Item::new, new Item.Properties());
    /**
     * A single-stack item; unlike fuel rods, WasteLogItem is built from properties alone.
     */
    public static final DeferredItem<WasteLogItem> VITRIFIED_WASTE_LOG = ITEMS.registerItem("vitrified_waste_log",
            WasteLogItem::new, new Item.Properties().stacksTo(1));
    /**
     * HEPA filters stack to 16 rather than 64, and the used form keeps the same limit.
     */
    public static final DeferredItem<Item> HEPA_FILTER = ITEMS.registerItem("hepa_filter", Item::new, new Item.Properties().stacksTo(16));
    public static final DeferredItem<Item> USED_HEPA_FILTER = ITEMS.registerItem("used_hepa_filter", Item::new, new Item.Properties().stacksTo(16));
    /**
     * Each hazmat piece is a plain Item whose armour behaviour comes from humanoidArmor with
     * HazmatSuit.ARMOR and the slot given.
     */
    public static final DeferredItem<Item> HAZMAT_HELMET = hazmat("hazmat_helmet", ArmorType.HELMET);
    public static final DeferredItem<Item> HAZMAT_CHESTPLATE = hazmat("hazmat_chestplate", ArmorType.CHESTPLATE);
    public static final DeferredItem<Item> HAZMAT_LEGGINGS = hazmat("hazmat_leggings", ArmorType.LEGGINGS);
    public static final DeferredItem<Item> HAZMAT_BOOTS = hazmat("hazmat_boots", ArmorType.BOOTS);
    /**
     * A single-stack storage item registered with its own class.
     */
    public static final DeferredItem<LeadBoxItem> LEAD_BOX = ITEMS.registerItem("lead_box", LeadBoxItem::new, new Item.Properties().stacksTo(1));
    /** The portable stores, by kind, then by tier. */
    public static final List<DeferredItem<PortableStorageItem>> PORTABLES = portables();

    static {
        // Adds a block item for every entry of ModBlocks.CONDUITS; none gets a field here.
        ModBlocks.CONDUITS.forEach(ITEMS::registerSimpleBlockItem);
        // Multiblock controllers, casings and parts are registered in list order; a new part needs
        // adding to this list to get an item.
        List.of(ModBlocks.PUMPJACK_CONTROLLER, ModBlocks.PUMPJACK_CASING, ModBlocks.CRACKING_UNIT_CONTROLLER,
                ModBlocks.CRACKING_UNIT_CASING, ModBlocks.STEAM_CRACKER_CONTROLLER, ModBlocks.STEAM_CRACKER_CASING,
                ModBlocks.DIESEL_GENERATOR_CONTROLLER, ModBlocks.DIESEL_GENERATOR_CASING, ModBlocks.STEAM_GENERATOR_CONTROLLER,
                ModBlocks.STEAM_GENERATOR_CASING, ModBlocks.STEAM_GENERATOR_TUBES, ModBlocks.HEAVY_WATER_TOWER_CONTROLLER,
                ModBlocks.HEAVY_WATER_TOWER_CASING, ModBlocks.EXCHANGE_TRAY, ModBlocks.PUREX_CONTROLLER, ModBlocks.HOT_CELL_CASING,
                ModBlocks.HOT_CELL_WINDOW, ModBlocks.CENTRIFUGE_CASCADE_CONTROLLER, ModBlocks.CENTRIFUGE_CASCADE_CASING,
                ModBlocks.GAS_CENTRIFUGE, ModBlocks.WATER_INTAKE_CASING, ModBlocks.SUPERHEATER_ARRAY_CASING,
                ModBlocks.ARC_CRUSHING_ARRAY_CASING, ModBlocks.DISTILLATION_ARRAY_CONTROLLER, ModBlocks.DISTILLATION_ARRAY_CASING,
                ModBlocks.TRAY_LEVEL_CASING, ModBlocks.CARBONIZER).forEach(ITEMS::registerSimpleBlockItem);
        // These four are registered one by one outside the list above, again without fields.
        ITEMS.registerSimpleBlockItem(ModBlocks.STEAM_TURBINE_ARRAY_CASING);
        ITEMS.registerSimpleBlockItem(ModBlocks.INDUCTION_FURNACE_ARRAY_CASING);
        ITEMS.registerSimpleBlockItem(ModBlocks.GAS_RESERVOIR);
        ITEMS.registerSimpleBlockItem(ModBlocks.FLUID_RESERVOIR);
        // The item reservoir needs its own item class, so it is registered by name with a factory;
        // ModBlocks.ITEM_RESERVOIR.get() is called only when the item is constructed, which relies
        // on blocks being registered before items as the game does.
        ITEMS.registerItem("item_reservoir", properties -> new ItemReservoirItem(ModBlocks.ITEM_RESERVOIR.get(), properties),
                new Item.Properties());
        // One heat cell and one pressurized cylinder per tier, visited in the order ConduitTier
        // declares its values.
        for (ConduitTier tier : ConduitTier.values()) {
            ITEMS.registerSimpleBlockItem(ModBlocks.heatCell(tier));
            ITEMS.registerSimpleBlockItem(ModBlocks.pressurizedCylinder(tier));
        }
        // The creative-only blocks get plain block items the same way as the multiblock parts.
        List.of(ModBlocks.CREATIVE_FLUID_TANK, ModBlocks.CREATIVE_PRESSURIZED_CYLINDER, ModBlocks.CREATIVE_ENERGY_CELL,
                ModBlocks.CREATIVE_VAULT).forEach(ITEMS::registerSimpleBlockItem);
    }

    /**
     * Never instantiated; all state is the static register and holders.
     */
    private ModItems() {
    }

    /**
     * The fluid holder is resolved inside the factory, at item construction, not when the field is
     * initialised; the bucket leaves a vanilla bucket behind as its craft remainder and stacks to
     * one.
     */
    private static DeferredItem<BucketItem> bucket(String name, Supplier<? extends Fluid> fluid) {
        return ITEMS.registerItem(name, properties -> new BucketItem(fluid.get(), properties),
                new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1));
    }

    /**
     * The type is captured by the factory lambda, so each registered rod keeps the FuelType it was
     * given.
     */
    private static DeferredItem<FuelRodItem> fuelRod(String name, FuelRod.FuelType type) {
        return ITEMS.registerItem(name, properties -> new FuelRodItem(type, properties), new Item.Properties());
    }

    /**
     * All hazmat pieces share HazmatSuit.ARMOR as their material and differ only in ArmorType.
     */
    private static DeferredItem<Item> hazmat(String name, ArmorType type) {
        return ITEMS.registerItem(name, Item::new, new Item.Properties().humanoidArmor(HazmatSuit.ARMOR, type));
    }

    /** The portable store of a kind and tier, e.g. the Tempered Gas Cartridge. */
    public static PortableStorageItem portable(PortableStorageItem.Kind kind, ConduitTier tier) {
        // The index is kind.ordinal() times the tier count plus tier.ordinal(), matching the
        // kind-outer, tier-inner loops in portables; with four tiers, for instance, kind ordinal 1
        // and tier ordinal 2 give 1 * 4 + 2 = 6.
        return PORTABLES.get(kind.ordinal() * ConduitTier.values().length + tier.ordinal()).get();
    }

    /**
     * Registers one PortableStorageItem for every kind and tier pair, kinds in the outer loop,
     * which fixes the layout portable relies on.
     */
    private static List<DeferredItem<PortableStorageItem>> portables() {
        List<DeferredItem<PortableStorageItem>> items = new ArrayList<>();
        for (PortableStorageItem.Kind kind : PortableStorageItem.Kind.values()) {
            for (ConduitTier tier : ConduitTier.values()) {
                // The name is tier then kind, lower-cased with Locale.ROOT so the platform locale
                // cannot change it; a tier TEMPERED and kind GAS_CARTRIDGE would give
                // tempered_gas_cartridge.
                String name = tier.name().toLowerCase(Locale.ROOT) + "_" + kind.name().toLowerCase(Locale.ROOT);
                // kind and tier are fresh loop variables on each pass, so each factory lambda
                // captures its own pair when it runs later during registration.
                items.add(ITEMS.registerItem(name, properties -> new PortableStorageItem(kind, tier, properties),
                        new Item.Properties().stacksTo(1)));
            }
        }
        // List.copyOf gives an unmodifiable list, so PORTABLES cannot be reordered or extended and
        // the index arithmetic in portable stays valid.
        return List.copyOf(items);
    }

    /**
     * Calling this initialises the class, so every field, PORTABLES and the static block have
     * added their items before the register is attached.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
