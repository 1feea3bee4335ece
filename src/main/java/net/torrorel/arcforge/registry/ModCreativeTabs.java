/*
 * Registers one creative tab through a deferred register that register attaches to the mod event
 * bus. Its contents are computed when the game builds the tab's display items, by walking the
 * whole item registry and keeping each item whose registry key has the arcforge namespace, so a
 * newly registered item appears without being listed here.
 */
package net.torrorel.arcforge.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registry for the mod's creative tab, which lists every item of the mod. */
public final class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "arcforge");

    /** The tab that lists every item of the mod, in the order they were registered. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ARCFORGE = CREATIVE_MODE_TABS.register("arcforge",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.arcforge"))
                    .icon(() -> new ItemStack(ModItems.WRENCH.get()))
                    .displayItems((parameters, output) -> {
                        // Iterates the global item registry rather than this mod's deferred
                        // register, so the namespace test below is the only thing that limits the
                        // tab to this mod.
                        for (Item item : BuiltInRegistries.ITEM) {
                            // The string comparison is on the key's namespace only; an item from
                            // another mod under the same namespace would also pass.
                            if ("arcforge".equals(BuiltInRegistries.ITEM.getKey(item).getNamespace())) {
                                output.accept(item);
                            }
                        }
                    })
                    .build());

    private ModCreativeTabs() {
    }

    public static void register(IEventBus modEventBus) {
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
