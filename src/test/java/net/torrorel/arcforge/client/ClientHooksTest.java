/*
 * Checks the client setup's hooks against the booted game that ClientRig's static imports supply.
 * It confirms that each arcforge menu type has an entry in MenuScreens' private screen map, and
 * that tooltip handlers add one colored line for radioactive or shielding items. It also checks
 * that the heat pipe's tint follows its block entity's glow only while the block is lit, and that
 * the cell_charge property turns stored energy into a step from 0 to 4.
 */
package net.torrorel.arcforge.client;

import static net.torrorel.arcforge.client.ClientRig.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.client.event.RegisterRangeSelectItemModelPropertyEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.torrorel.arcforge.block.logistics.HeatPipeBlock;
import net.torrorel.arcforge.block.storage.EnergyCellBlock;
import net.torrorel.arcforge.blockentity.logistics.HeatPipeBlockEntity;
import net.torrorel.arcforge.client.gui.HeatScale;
import net.torrorel.arcforge.nuclear.RadiationField;
import net.torrorel.arcforge.nuclear.RadiationText;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModItems;
import org.junit.jupiter.api.Test;

/** The client setup's registrations, and the tooltip, tint and item property they hook in. */
class ClientHooksTest {
    @Test
    void everyMenuTypeOpensAScreen() throws ReflectiveOperationException {
        // SCREENS is private and static, so it is read by reflection with a null receiver; every
        // missing id is gathered before the single assert, so one run names them all.
        Field field = MenuScreens.class.getDeclaredField("SCREENS");
        field.setAccessible(true);
        Map<?, ?> screens = (Map<?, ?>) field.get(null);
        List<String> missing = new ArrayList<>();
        for (MenuType<?> type : BuiltInRegistries.MENU) {
            String id = String.valueOf(BuiltInRegistries.MENU.getKey(type));
            // Only ids in the arcforge namespace count, so vanilla menu types are never reported.
            if (id.startsWith("arcforge:") && !screens.containsKey(type)) missing.add(id);
        }
        assertEquals(List.of(), missing, "Menu types with no screen");
    }

    private static List<Component> tooltip(ItemStack stack) {
        // The event starts with an empty list, so the result holds only the lines the registered
        // handlers added; post hands back the same event, and the lines are read from it.
        return NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, new ArrayList<>())).getToolTip();
    }

    private static void assertLine(String key, Object arg, ChatFormatting color, Component line) {
        // The cast holds only for translatable lines; the line must carry exactly one argument and
        // the color of the given legacy formatting code.
        TranslatableContents contents = (TranslatableContents) line.getContents();
        assertEquals(key, contents.getKey());
        assertArrayEquals(new Object[] {arg}, contents.getArgs());
        assertEquals(TextColor.fromLegacyFormat(color), line.getStyle().getColor());
    }

    @Test
    void tooltipsShowRateAndShielding() {
        ItemStack ore = new ItemStack(ModItems.RAW_URANINITE.get(), 3);
        // The expected argument is formatted from the same rate the handler reads from this
        // three-item stack, so the test needs only that the rate is above zero, not its value.
        double rate = RadiationField.rate(ore);
        assertTrue(rate > 0, "Raw uraninite isn't radioactive");
        List<Component> lines = tooltip(ore);
        // Exactly one line is expected, so an extra handler line fails here, with the whole list
        // as the message.
        assertEquals(1, lines.size(), lines.toString());
        assertLine("tooltip.arcforge.radioactive", RadiationText.rate(rate), ChatFormatting.YELLOW, lines.get(0));

        lines = tooltip(new ItemStack(ModItems.LEAD_BLOCK.get()));
        assertEquals(1, lines.size(), lines.toString());
        assertLine("tooltip.arcforge.radiation_shielding", "10%", ChatFormatting.DARK_AQUA, lines.get(0));
        assertEquals(List.of(), tooltip(new ItemStack(Items.STONE)));
    }

    @Test
    void heatPipeGlowsOnlyLitAndHot() {
        BlockTintSource tint = MC.getBlockColors().getTintSource(net.torrorel.arcforge.registry.ModBlocks.HEAT_PIPE.get());
        assertSame(HeatPipeTint.INSTANCE, tint, "The heat pipe has no tint source");
        // A fresh client level kept apart from the shared server level, so the block entity made
        // below exists only on the client side.
        ClientLevel level = new ClientLevel(LEVEL.registryAccess());
        BlockPos pos = new BlockPos(0, 64, 0);
        BlockState lit = net.torrorel.arcforge.registry.ModBlocks.HEAT_PIPE.get().defaultBlockState().setValue(HeatPipeBlock.LIT, true);
        level.setBlock(pos, lit, Block.UPDATE_ALL);
        HeatPipeBlockEntity pipe = (HeatPipeBlockEntity) level.getBlockEntity(pos);
        assertNotNull(pipe, "No heat pipe block entity on the client");
        // The tint taken without any world context is the baseline that every unglowing case must
        // match.
        int cold = tint.color(lit);
        assertEquals(cold, tint.colorInWorld(lit, level, pos), "A lit pipe at 0 °C glowed");
        CompoundTag tag = new CompoundTag();
        // Loading a tag with glow 810 through loadCustomOnly sets the value the same way the rig's
        // client copies load block entities; the tint must then be HeatScale's color for 810,
        // which must differ from the baseline for the check to mean anything.
        tag.putInt("glow", 810);
        pipe.loadCustomOnly(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
        assertEquals(HeatScale.color(810), tint.colorInWorld(lit, level, pos));
        assertTrue(HeatScale.color(810) != cold, "810 °C looks cold");
        // The same block entity, still at 810, under an unlit state reads the baseline, so both
        // LIT and a glow are needed.
        assertEquals(cold, tint.colorInWorld(lit.setValue(HeatPipeBlock.LIT, false), level, pos), "An unlit pipe glowed");
    }

    @Test
    void cellChargeFollowsTheStoredEnergy() {
        RegisterRangeSelectItemModelPropertyEvent event = new RegisterRangeSelectItemModelPropertyEvent();
        // The event is posted on every mod's bus so the registering listener is reached wherever
        // it listens; the codec is then looked up by its id.
        StandInHost.mods().forEach(mod -> mod.getEventBus().post(event));
        MapCodec<? extends RangeSelectItemModelProperty> codec =
                event.getProperties().get(net.minecraft.resources.Identifier.parse("arcforge:cell_charge"));
        assertNotNull(codec, "cell_charge isn't registered");
        RangeSelectItemModelProperty property = codec.codec().parse(JsonOps.INSTANCE, new JsonObject()).getOrThrow();
        EnergyCellBlock cell = null;
        for (Block block : BuiltInRegistries.BLOCK) {
            // cell is still null at the first match, so this stops at the first energy cell block
            // in registry order with a positive cell capacity.
            if (block instanceof EnergyCellBlock c && c.getTier().cellCapacity() > 0 && (cell == null || block.asItem() != Items.AIR)) {
                cell = c;
                break;
            }
        }
        assertNotNull(cell, "No energy cell");
        int capacity = cell.getTier().cellCapacity();
        ItemStack stack = new ItemStack(cell.asItem());
        // A fresh stack has no ENERGY component and reads 0.
        assertEquals(0F, property.get(stack, null, null, 0), "A new cell isn't empty");
        stack.set(ModDataComponents.ENERGY.get(), capacity / 2);
        // Half the capacity reads step 2; further down, 1 energy reads 1 and full capacity reads
        // 4, so any charge above zero shows above empty, and a non-cell item reads 0.
        assertEquals(2F, property.get(stack, null, null, 0));
        stack.set(ModDataComponents.ENERGY.get(), 1);
        assertEquals(1F, property.get(stack, null, null, 0), "A trickle of charge reads as empty");
        stack.set(ModDataComponents.ENERGY.get(), capacity);
        assertEquals(4F, property.get(stack, null, null, 0));
        assertEquals(0F, property.get(new ItemStack(Items.STONE), null, null, 0));
    }
}
