/*
 * Two JUnit tests boot the game host and check what the mod's startup left behind. The first
 * checks config values, the ore toggle, the mob effect and one map decoration for each oil deposit
 * kind. The second builds the creative tab and checks its name and its contents. Each test boots
 * on its own, so either can run alone.
 */
package net.torrorel.arcforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInHost;
import net.torrorel.arcforge.config.ArcforgeConfig;
import net.torrorel.arcforge.registry.ModBlocks;
import net.torrorel.arcforge.registry.ModItems;
import net.torrorel.arcforge.registry.ModMobEffects;
import net.torrorel.arcforge.oil.DepositKind;
import org.junit.jupiter.api.Test;

/** The host boots the mod through its start: config loaded, registers filled. */
class StartTest {
    @Test
    void startLoadsConfigAndFillsRegisters() {
        // A non-null overworld shows the boot got as far as creating a level.
        assertNotNull(StandInHost.boot(false).overworld());
        // Pins the config default; changing the default of the water intake rate breaks this test.
        assertEquals(8000, ArcforgeConfig.WATER_INTAKE_RATE.getAsInt());
        // The same camelCase key that ModWorldgen's heavy mineral sand feature reads.
        assertTrue(ArcforgeConfig.ORES.get("heavyMineralSand").getAsBoolean());
        // Looked up by id, so the effect has to be registered exactly as
        // arcforge:radiation_poisoning.
        assertEquals(ModMobEffects.RADIATION_POISONING.get(),
                BuiltInRegistries.MOB_EFFECT.getValue(Identifier.fromNamespaceAndPath("arcforge", "radiation_poisoning")));
        // Adding a DepositKind requires registering a matching oil_ decoration under its
        // serialized name.
        for (DepositKind kind : DepositKind.values()) {
            assertTrue(BuiltInRegistries.MAP_DECORATION_TYPE.containsKey(
                    Identifier.fromNamespaceAndPath("arcforge", "oil_" + kind.getSerializedName())));
        }
    }

    @Test
    void theCreativeTabListsTheModsItems() {
        StandInHost.boot(false);
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("arcforge", "arcforge"));
        // The display list stays empty until buildContents has run.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        // The cast fails if the tab's name is not a translatable component.
        assertEquals("itemGroup.arcforge", ((TranslatableContents) tab.getDisplayName().getContents()).getKey());
        List<Item> listed = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        // Spot checks four entries, the last being the block item of the first conduit.
        assertTrue(listed.containsAll(List.of(ModItems.DRY_CASK.get(), ModItems.WRENCH.get(), ModItems.FUEL_ROD.get(),
                ModBlocks.CONDUITS.getFirst().get().asItem())), "Items missing from the tab");
        // Stone stands in for any vanilla item; the tab should hold only the mod's own.
        assertFalse(listed.contains(Items.STONE), "The tab lists a vanilla item");
    }
}
