/*
 * Declares the menu types the mod opens and registers them under the arcforge namespace through
 * one deferred register. Each entry pairs a registry path with a factory built by
 * IMenuTypeExtension.create, so on the client the menu constructor receives the extra data buffer
 * the server sends when the menu opens. No factory runs while the class initialises: the suppliers
 * run only once register has attached MENUS to the mod event bus and the menu registry event
 * fires. Until then every holder is unbound, so other code should read a type through its holder's
 * get only after registration.
 */
package net.torrorel.arcforge.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.menu.logistics.WiredMachineLinkMenu;
import net.torrorel.arcforge.menu.machine.ArcCrusherMenu;
import net.torrorel.arcforge.menu.machine.FireboxMenu;
import net.torrorel.arcforge.menu.machine.RefiningMenu;
import net.torrorel.arcforge.menu.machine.SeedExtractorMenu;
import net.torrorel.arcforge.menu.machine.VitrificationPlantMenu;
import net.torrorel.arcforge.menu.machine.WasteCompactorMenu;
import net.torrorel.arcforge.menu.multiblock.FissionReactorMenu;
import net.torrorel.arcforge.menu.multiblock.OilDerrickMenu;
import net.torrorel.arcforge.menu.multiblock.PumpjackMenu;
import net.torrorel.arcforge.menu.multiblock.DieselGeneratorMenu;
import net.torrorel.arcforge.menu.multiblock.SteamGeneratorMenu;
import net.torrorel.arcforge.menu.multiblock.HeavyWaterTowerMenu;
import net.torrorel.arcforge.menu.multiblock.PurexMenu;
import net.torrorel.arcforge.menu.multiblock.CentrifugeCascadeMenu;
import net.torrorel.arcforge.menu.multiblock.WaterIntakeMenu;
import net.torrorel.arcforge.menu.multiblock.InductionFurnaceArrayMenu;
import net.torrorel.arcforge.menu.nuclear.GeologicalRepositoryMenu;
import net.torrorel.arcforge.menu.storage.ItemReservoirMenu;
import net.torrorel.arcforge.menu.tool.LeadBoxMenu;

/** Registry for the mod's menu types. */
public final class ModMenuTypes {
    /**
     * Every holder below comes from this register, so the namespace here plus each entry's path
     * forms the full id, for example "lead_box" becomes arcforge:lead_box. DeferredRegister
     * rejects a path used twice, so a new entry needs a path of its own.
     */
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "arcforge");

    /**
     * The lambda is stored and called only during registration. WiredMachineLinkMenu::new must
     * match the container factory shape, taking the window id, the player inventory and the
     * buffer, or this line does not compile.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<WiredMachineLinkMenu>> WIRED_MACHINE_LINK =
            MENUS.register("wired_machine_link", () -> IMenuTypeExtension.create(WiredMachineLinkMenu::new));

    /**
     * The entries that follow use the same pattern. Changing a path changes the registry id that
     * every other reference to that menu type resolves by, so any such reference has to change
     * with it.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RefiningMenu>> REFINING =
            MENUS.register("refining", () -> IMenuTypeExtension.create(RefiningMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<WasteCompactorMenu>> WASTE_COMPACTOR =
            MENUS.register("waste_compactor", () -> IMenuTypeExtension.create(WasteCompactorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<SeedExtractorMenu>> SEED_EXTRACTOR =
            MENUS.register("seed_extractor", () -> IMenuTypeExtension.create(SeedExtractorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ArcCrusherMenu>> ARC_CRUSHER =
            MENUS.register("arc_crusher", () -> IMenuTypeExtension.create(ArcCrusherMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<VitrificationPlantMenu>> VITRIFICATION_PLANT =
            MENUS.register("vitrification_plant", () -> IMenuTypeExtension.create(VitrificationPlantMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<FireboxMenu>> FIREBOX =
            MENUS.register("firebox", () -> IMenuTypeExtension.create(FireboxMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<GeologicalRepositoryMenu>> GEOLOGICAL_REPOSITORY =
            MENUS.register("geological_repository", () -> IMenuTypeExtension.create(GeologicalRepositoryMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<FissionReactorMenu>> FISSION_REACTOR =
            MENUS.register("fission_reactor", () -> IMenuTypeExtension.create(FissionReactorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ItemReservoirMenu>> ITEM_RESERVOIR =
            MENUS.register("item_reservoir", () -> IMenuTypeExtension.create(ItemReservoirMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<LeadBoxMenu>> LEAD_BOX =
            MENUS.register("lead_box", () -> IMenuTypeExtension.create(LeadBoxMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<OilDerrickMenu>> OIL_DERRICK =
            MENUS.register("oil_derrick", () -> IMenuTypeExtension.create(OilDerrickMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<PumpjackMenu>> PUMPJACK =
            MENUS.register("pumpjack", () -> IMenuTypeExtension.create(PumpjackMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<DieselGeneratorMenu>> DIESEL_GENERATOR =
            MENUS.register("diesel_generator", () -> IMenuTypeExtension.create(DieselGeneratorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<SteamGeneratorMenu>> STEAM_GENERATOR =
            MENUS.register("steam_generator", () -> IMenuTypeExtension.create(SteamGeneratorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<HeavyWaterTowerMenu>> HEAVY_WATER_TOWER =
            MENUS.register("heavy_water_tower", () -> IMenuTypeExtension.create(HeavyWaterTowerMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<PurexMenu>> PUREX_PLANT =
            MENUS.register("purex_plant", () -> IMenuTypeExtension.create(PurexMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<CentrifugeCascadeMenu>> CENTRIFUGE_CASCADE =
            MENUS.register("centrifuge_cascade", () -> IMenuTypeExtension.create(CentrifugeCascadeMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<WaterIntakeMenu>> WATER_INTAKE =
            MENUS.register("water_intake", () -> IMenuTypeExtension.create(WaterIntakeMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<InductionFurnaceArrayMenu>> INDUCTION_FURNACE_ARRAY =
            MENUS.register("induction_furnace_array", () -> IMenuTypeExtension.create(InductionFurnaceArrayMenu::new));

    /**
     * All state is static, so the class is never instantiated.
     */
    private ModMenuTypes() {
    }

    /**
     * Attaches MENUS to the mod bus so that the suppliers above run when the menu registry is
     * built. Without this call none of these menu types are registered and every holder stays
     * unbound.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
