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
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.nuclear.HazmatSuit;

/** Registry for the mod's items. */
public final class ModItems {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("arcforge");

    public static final DeferredItem<Item> SPEED_UPGRADE = ITEMS.registerItem("speed_upgrade", Item::new, new Item.Properties());
    public static final DeferredItem<Item> ENERGY_UPGRADE = ITEMS.registerItem("energy_upgrade", Item::new, new Item.Properties());
    public static final DeferredItem<Item> HEAT_UPGRADE = ITEMS.registerItem("heat_upgrade", Item::new, new Item.Properties());
    public static final DeferredItem<BucketItem> CRUDE_OIL_BUCKET = bucket("crude_oil_bucket", ModFluids.CRUDE_OIL);
    public static final DeferredItem<BucketItem> SOUR_CRUDE_OIL_BUCKET = bucket("sour_crude_oil_bucket", ModFluids.SOUR_CRUDE_OIL);
    public static final DeferredItem<BucketItem> BITUMEN_BUCKET = bucket("bitumen_bucket", ModFluids.BITUMEN);
    public static final DeferredItem<BlockItem> HEAT_PIPE = ITEMS.registerSimpleBlockItem(ModBlocks.HEAT_PIPE);
    public static final DeferredItem<Item> STEEL_PIPE = ITEMS.registerItem("steel_pipe", Item::new, new Item.Properties());
    public static final DeferredItem<Item> STEEL_INGOT = ITEMS.registerItem("steel_ingot", Item::new, new Item.Properties());
    public static final DeferredItem<ConduitFacadeItem> CONDUIT_FACADE = ITEMS.registerItem("conduit_facade", ConduitFacadeItem::new, new Item.Properties());

    public static final DeferredItem<Item> WRENCH = ITEMS.registerItem("wrench", Item::new, new Item.Properties().stacksTo(1));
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
    public static final DeferredItem<BlockItem> GALENA_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.GALENA_ORE);
    public static final DeferredItem<BlockItem> URANINITE_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.URANINITE_ORE);
    public static final DeferredItem<BlockItem> DEEPSLATE_URANINITE_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.DEEPSLATE_URANINITE_ORE);
    public static final DeferredItem<BlockItem> HEAVY_MINERAL_SAND = ITEMS.registerSimpleBlockItem(ModBlocks.HEAVY_MINERAL_SAND);
    public static final DeferredItem<BlockItem> IOLITE_ORE = ITEMS.registerSimpleBlockItem(ModBlocks.IOLITE_ORE);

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
    public static final DeferredItem<BlockItem> RELIEF_VALVE = ITEMS.registerSimpleBlockItem(ModBlocks.RELIEF_VALVE);
    public static final DeferredItem<BlockItem> FREEZE_PLUG = ITEMS.registerSimpleBlockItem(ModBlocks.FREEZE_PLUG);
    public static final DeferredItem<BlockItem> SPENT_FUEL_RACK = ITEMS.registerSimpleBlockItem(ModBlocks.SPENT_FUEL_RACK);
    public static final DeferredItem<BlockItem> DRY_CASK = ITEMS.registerSimpleBlockItem(ModBlocks.DRY_CASK);
    public static final DeferredItem<BlockItem> DECONTAMINATION_SHOWER = ITEMS.registerSimpleBlockItem(ModBlocks.DECONTAMINATION_SHOWER);
    public static final DeferredItem<BlockItem> GEOLOGICAL_REPOSITORY = ITEMS.registerSimpleBlockItem(ModBlocks.GEOLOGICAL_REPOSITORY);
    public static final DeferredItem<BlockItem> ECCS_ACCUMULATOR = ITEMS.registerSimpleBlockItem(ModBlocks.ECCS_ACCUMULATOR);
    public static final DeferredItem<BlockItem> ECCS_PUMP = ITEMS.registerSimpleBlockItem(ModBlocks.ECCS_PUMP);
    public static final DeferredItem<BlockItem> DRAIN_TANK = ITEMS.registerSimpleBlockItem(ModBlocks.DRAIN_TANK);
    public static final DeferredItem<BlockItem> SALT_PROCESSING_UNIT = ITEMS.registerSimpleBlockItem(ModBlocks.SALT_PROCESSING_UNIT);
    public static final DeferredItem<FuelRodItem> FUEL_ROD = fuelRod("fuel_rod", FuelRod.FuelType.UOX);
    public static final DeferredItem<FuelRodItem> MOX_FUEL_ROD = fuelRod("mox_fuel_rod", FuelRod.FuelType.MOX);
    public static final DeferredItem<FuelRodItem> THORIUM_BLANKET_ROD = fuelRod("thorium_blanket_rod", FuelRod.FuelType.THORIUM);
    public static final DeferredItem<Item> CONTROL_ROD = ITEMS.registerItem("control_rod", Item::new, new Item.Properties());
    public static final DeferredItem<Item> FUEL_PELLET = ITEMS.registerItem("fuel_pellet", Item::new, new Item.Properties());
    public static final DeferredItem<Item> GREEN_FUEL_PELLET = ITEMS.registerItem("green_fuel_pellet", Item::new, new Item.Properties());
    public static final DeferredItem<Item> ZIRCALOY_TUBE = ITEMS.registerItem("zircaloy_tube", Item::new, new Item.Properties());
    public static final DeferredItem<Item> URANIUM_233_OXIDE = ITEMS.registerItem("uranium_233_oxide", Item::new, new Item.Properties());
    public static final DeferredItem<Item> RAW_URANINITE = ITEMS.registerItem("raw_uraninite", Item::new, new Item.Properties());
    public static final DeferredItem<WasteLogItem> VITRIFIED_WASTE_LOG = ITEMS.registerItem("vitrified_waste_log",
            WasteLogItem::new, new Item.Properties().stacksTo(1));
    public static final DeferredItem<Item> HEPA_FILTER = ITEMS.registerItem("hepa_filter", Item::new, new Item.Properties().stacksTo(16));
    public static final DeferredItem<Item> USED_HEPA_FILTER = ITEMS.registerItem("used_hepa_filter", Item::new, new Item.Properties().stacksTo(16));
    public static final DeferredItem<Item> HAZMAT_HELMET = hazmat("hazmat_helmet", ArmorType.HELMET);
    public static final DeferredItem<Item> HAZMAT_CHESTPLATE = hazmat("hazmat_chestplate", ArmorType.CHESTPLATE);
    public static final DeferredItem<Item> HAZMAT_LEGGINGS = hazmat("hazmat_leggings", ArmorType.LEGGINGS);
    public static final DeferredItem<Item> HAZMAT_BOOTS = hazmat("hazmat_boots", ArmorType.BOOTS);
    public static final DeferredItem<LeadBoxItem> LEAD_BOX = ITEMS.registerItem("lead_box", LeadBoxItem::new, new Item.Properties().stacksTo(1));
    /** The portable stores, by kind, then by tier. */
    public static final List<DeferredItem<PortableStorageItem>> PORTABLES = portables();

    static {
        ModBlocks.CONDUITS.forEach(ITEMS::registerSimpleBlockItem);
        ITEMS.registerSimpleBlockItem(ModBlocks.GAS_RESERVOIR);
        ITEMS.registerSimpleBlockItem(ModBlocks.FLUID_RESERVOIR);
        ITEMS.registerItem("item_reservoir", properties -> new ItemReservoirItem(ModBlocks.ITEM_RESERVOIR.get(), properties),
                new Item.Properties());
    }

    private ModItems() {
    }

    private static DeferredItem<BucketItem> bucket(String name, Supplier<? extends Fluid> fluid) {
        return ITEMS.registerItem(name, properties -> new BucketItem(fluid.get(), properties),
                new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1));
    }

    private static DeferredItem<FuelRodItem> fuelRod(String name, FuelRod.FuelType type) {
        return ITEMS.registerItem(name, properties -> new FuelRodItem(type, properties), new Item.Properties());
    }

    private static DeferredItem<Item> hazmat(String name, ArmorType type) {
        return ITEMS.registerItem(name, Item::new, new Item.Properties().humanoidArmor(HazmatSuit.ARMOR, type));
    }

    /** The portable store of a kind and tier, e.g. the Tempered Gas Cartridge. */
    public static PortableStorageItem portable(PortableStorageItem.Kind kind, ConduitTier tier) {
        return PORTABLES.get(kind.ordinal() * ConduitTier.values().length + tier.ordinal()).get();
    }

    private static List<DeferredItem<PortableStorageItem>> portables() {
        List<DeferredItem<PortableStorageItem>> items = new ArrayList<>();
        for (PortableStorageItem.Kind kind : PortableStorageItem.Kind.values()) {
            for (ConduitTier tier : ConduitTier.values()) {
                String name = tier.name().toLowerCase(Locale.ROOT) + "_" + kind.name().toLowerCase(Locale.ROOT);
                items.add(ITEMS.registerItem(name, properties -> new PortableStorageItem(kind, tier, properties),
                        new Item.Properties().stacksTo(1)));
            }
        }
        return List.copyOf(items);
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
