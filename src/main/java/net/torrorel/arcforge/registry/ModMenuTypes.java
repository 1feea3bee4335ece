package net.torrorel.arcforge.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.menu.logistics.WiredMachineLinkMenu;
import net.torrorel.arcforge.menu.machine.RefiningMenu;
import net.torrorel.arcforge.menu.machine.SeedExtractorMenu;
import net.torrorel.arcforge.menu.machine.WasteCompactorMenu;

/** Registry for the mod's menu types. */
public final class ModMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "arcforge");

    public static final DeferredHolder<MenuType<?>, MenuType<WiredMachineLinkMenu>> WIRED_MACHINE_LINK =
            MENUS.register("wired_machine_link", () -> IMenuTypeExtension.create(WiredMachineLinkMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<RefiningMenu>> REFINING =
            MENUS.register("refining", () -> IMenuTypeExtension.create(RefiningMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<WasteCompactorMenu>> WASTE_COMPACTOR =
            MENUS.register("waste_compactor", () -> IMenuTypeExtension.create(WasteCompactorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<SeedExtractorMenu>> SEED_EXTRACTOR =
            MENUS.register("seed_extractor", () -> IMenuTypeExtension.create(SeedExtractorMenu::new));

    private ModMenuTypes() {
    }

    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
