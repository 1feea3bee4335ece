package net.torrorel.arcforge.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.torrorel.arcforge.menu.nuclear.GeologicalRepositoryMenu;
import net.torrorel.arcforge.menu.storage.ItemReservoirMenu;
import net.torrorel.arcforge.menu.tool.LeadBoxMenu;

/** Registry for the mod's menu types. */
public final class ModMenuTypes {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "arcforge");

    public static final DeferredHolder<MenuType<?>, MenuType<GeologicalRepositoryMenu>> GEOLOGICAL_REPOSITORY =
            MENUS.register("geological_repository", () -> IMenuTypeExtension.create(GeologicalRepositoryMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ItemReservoirMenu>> ITEM_RESERVOIR =
            MENUS.register("item_reservoir", () -> IMenuTypeExtension.create(ItemReservoirMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<LeadBoxMenu>> LEAD_BOX =
            MENUS.register("lead_box", () -> IMenuTypeExtension.create(LeadBoxMenu::new));

    private ModMenuTypes() {
    }

    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
