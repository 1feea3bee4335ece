/*
 * Opens the Lead Box through its item's use method, as a player would, and checks how the opened
 * menu behaves. One player, added to the level once when the class loads, is shared by the test.
 * The test shows that only the main hand opens a box, that a stack set into the menu is written
 * back into the held box's container component, and that a box cannot be placed inside another
 * box.
 */
package net.torrorel.arcforge.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.neoforged.fml.loading.StandInHost;
import net.torrorel.arcforge.menu.tool.LeadBoxMenu;
import net.torrorel.arcforge.registry.ModItems;
import org.junit.jupiter.api.Test;

/** The Lead Box, used by a player as the game would. */
class StorageMenusTest {
    private static final MinecraftServer SERVER = StandInHost.boot(false);
    private static final ServerLevel level = SERVER.overworld();
    private static final ServerPlayer player = new ServerPlayer(SERVER, level, "storage-tester");

    static {
        // The player is positioned and added to the level before any test runs, so it exists as an
        // entity when the menu opens.
        player.snapTo(4000.5, 10, 0.5);
        level.addFreshEntity(player);
    }

    @Test
    void leadBoxOpensFromTheMainHandAndKeepsWhatGoesIn() {
        player.getInventory().setSelectedSlot(0);
        player.getInventory().setItem(0, new ItemStack(ModItems.LEAD_BOX.get()));
        // Both hands hold a box, so the off-hand refusal cannot come from an empty hand.
        player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.LEAD_BOX.get()));
        assertEquals(InteractionResult.PASS,
                ModItems.LEAD_BOX.get().use(level, player, InteractionHand.OFF_HAND), "The off hand opened a box");

        ModItems.LEAD_BOX.get().use(level, player, InteractionHand.MAIN_HAND);
        LeadBoxMenu menu = assertInstanceOf(LeadBoxMenu.class, player.containerMenu);
        menu.getSlot(0).set(new ItemStack(Items.COBBLESTONE, 3));
        // The contents are read from the held stack in inventory slot 0, not from the menu, which
        // shows that the menu writes through to the item; a missing component counts as empty.
        ItemContainerContents contents = player.getInventory().getItem(0)
                .getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        assertEquals(3, contents.nonEmptyItemCopyStream().mapToInt(ItemStack::getCount).sum());
        assertTrue(!menu.getSlot(1).mayPlace(new ItemStack(ModItems.LEAD_BOX.get())), "A box fits in a box");
    }
}
