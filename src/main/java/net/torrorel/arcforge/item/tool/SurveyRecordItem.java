package net.torrorel.arcforge.item.tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.torrorel.arcforge.oil.SurveyRecord;
import net.torrorel.arcforge.registry.ModDataComponents;
import net.torrorel.arcforge.registry.ModMapDecorations;

/**
 * A pressed survey record that can pin an oil find onto a filled map: right-click
 * a filled map with the record on the cursor and the survey is marked on it. The
 * record keeps the exact coordinates of the surveyed spot.
 */
public class SurveyRecordItem extends Item {
    public SurveyRecordItem(Properties properties) {
        super(properties);
    }

    /** Right-click the map with the record to pin the survey onto it. */
    @Override
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        // Only a right-click onto a slot the player may change is handled. Returning false leaves
        // every other click to normal stacking.
        if (action != ClickAction.SECONDARY || !slot.allowModification(player)) {
            return false;
        }

        ItemStack mapStack = slot.getItem();
        SurveyRecord record = stack.get(ModDataComponents.SURVEY_RECORD.get());
        // A record with no kind cannot be pinned, because the decoration needs one. The click then
        // falls through as if unhandled.
        if (!mapStack.is(Items.FILLED_MAP) || record == null || record.kind().isEmpty()) {
            return false;
        }
        mark(mapStack, record);
        player.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8f, 1.0f);
        return true;
    }

    /**
     * Adds a decoration for the surveyed spot to a filled map, recorded in
     * {@link ModDataComponents#OIL_MARKERS} so the map tooltip can list its
     * finds.
     */
    public static void mark(ItemStack mapStack, SurveyRecord record) {
        // The stored list is immutable, so it is copied into a mutable list. A map with no markers
        // starts from an empty list.
        List<SurveyRecord> markers = new ArrayList<>(mapStack.getOrDefault(
                ModDataComponents.OIL_MARKERS.get(), List.<SurveyRecord>of()));
        // One pin per spot: re-pressing the same reading changes nothing.
        if (markers.stream().anyMatch(m -> m.x() == record.x() && m.z() == record.z())) {
            return;
        }
        markers.add(record);
        // A new immutable copy replaces the component rather than the old value being edited in
        // place.
        mapStack.set(ModDataComponents.OIL_MARKERS.get(), List.copyOf(markers));
        // The decoration id is built from x and z alone, matching the duplicate check above, so
        // each spot gets one pin. The height is passed as 0 because the record's y is not used
        // here.
        MapItemSavedData.addTargetDecoration(mapStack, new BlockPos(record.x(), 0, record.z()),
                "arcforge_oil_" + record.x() + "_" + record.z(), ModMapDecorations.oil(record.kind().get()));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay tooltipDisplay,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        SurveyRecord record = stack.get(ModDataComponents.SURVEY_RECORD.get());
        if (record != null) {
            tooltip.accept(Component.translatable("tooltip.arcforge.survey_record.place",
                    record.x(), record.z(), record.dimension()).withStyle(ChatFormatting.GRAY));
            if (record.kind().isEmpty()) {
                tooltip.accept(Component.translatable("message.arcforge.survey.none")
                        .withStyle(ChatFormatting.GRAY));
            } else {
                tooltip.accept(record.kind().get().getDescription().copy().withStyle(ChatFormatting.GOLD));
                // Locale.ROOT with "%,d" groups digits the same for every player, e.g. 12000
                // becomes "12,000".
                tooltip.accept(Component.translatable("tooltip.arcforge.survey_record.left",
                        String.format(Locale.ROOT, "%,d", record.buckets()), record.y())
                        .withStyle(ChatFormatting.GRAY));
                // The deposit's traits are read off the record itself.
                tooltip.accept(SeismicSurveyToolItem.traits(record).copy().withStyle(ChatFormatting.GRAY));
                tooltip.accept(Component.translatable("tooltip.arcforge.survey_record.map")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        super.appendHoverText(stack, context, tooltipDisplay, tooltip, flag);
    }

    /** Lists a filled map's marked surveys in its tooltip. */
    public static void mapTooltip(ItemStack mapStack, List<Component> tooltip) {
        List<SurveyRecord> markers = mapStack.get(ModDataComponents.OIL_MARKERS.get());
        // Nothing is listed for a map without markers or for a stack that has no map id.
        if (markers == null || markers.isEmpty() || !mapStack.has(DataComponents.MAP_ID)) {
            return;
        }
        for (SurveyRecord marker : markers) {
            // A marker with no kind adds no line.
            marker.kind().ifPresent(kind -> tooltip.add(Component.translatable("tooltip.arcforge.oil_marker",
                    kind.getDescription(), marker.x(), marker.z()).withStyle(ChatFormatting.GOLD)));
        }
    }
}
