/*
 * Gives fuel rods their in-game behaviour from the FuelRod data component on each stack. A server
 * inventory tick reads that component and damages a carrying player while the rod is hot at the
 * current game time. The durability-bar overrides turn burnup into the bar's length and colour.
 * The tooltip turns fuel type, enrichment, damage, burnup, built-up plutonium and fission
 * products, and decay heat into lines. The only per-item state is the fuel type fixed at
 * construction.
 */
package net.torrorel.arcforge.item.nuclear;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.torrorel.arcforge.nuclear.Enrichment;
import net.torrorel.arcforge.nuclear.FuelRod;
import net.torrorel.arcforge.registry.ModDamageTypes;
import net.torrorel.arcforge.registry.ModDataComponents;

import org.jspecify.annotations.Nullable;

/**
 * A fuel rod: the item carrying {@link FuelRod} state, showing burnup as a bar and burning
 * players who carry it while it is still hot.
 */
public class FuelRodItem extends Item {
    private final FuelRod.FuelType type;

    public FuelRodItem(FuelRod.FuelType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    /**
     * Without an explicit type the rod defaults to UOX fuel.
     */
    public FuelRodItem(Properties properties) {
        this(FuelRod.FuelType.UOX, properties);
    }

    public FuelRod.FuelType type() {
        return this.type;
    }

    public static boolean isFuelRod(ItemStack stack) {
        return stack.getItem() instanceof FuelRodItem;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, @Nullable EquipmentSlot slot) {
        // Once a second, a hot fuel rod in the inventory hurts a vulnerable player for 2 health.
        if (level.getGameTime() % 20 != 0 || !(owner instanceof Player player) || player.getAbilities().invulnerable) {
            return;
        }
        // The component is read only after the interval, player and invulnerability checks pass,
        // so 19 of every 20 game ticks return without touching it; a stack without the component
        // never burns.
        FuelRod rod = stack.get(ModDataComponents.FUEL_ROD.get());
        if (rod != null && rod.isHot(level.getGameTime())) {
            player.hurtServer(level, ModDamageTypes.source(level, ModDamageTypes.HOT_FUEL), 2.0F);
        }
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        FuelRod rod = stack.get(ModDataComponents.FUEL_ROD.get());
        // The bar is hidden both for a stack with no component and for a fresh rod whose burnup is
        // zero.
        return rod != null && rod.burnup() > 0.0F;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Maps burnup onto the 13-pixel bar: a burnup of 0.5 gives round(6.5) = 7.
        return Math.round(13.0F * FuelRod.of(stack).burnup());
    }

    @Override
    public int getBarColor(ItemStack stack) {
        float left = 1.0F - FuelRod.of(stack).burnup(); // green full -> red spent
        // The hue is a fraction of the colour wheel at full saturation and brightness, so left 1
        // gives hue 1/3 (green), left 0.5 gives 1/6 (yellow), and left 0 gives 0 (red).
        return Mth.hsvToRgb(left / 3.0F, 1.0F, 1.0F);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> lines, TooltipFlag flag) {
        FuelRod rod = FuelRod.of(stack);
        lines.accept(Component.translatable("tooltip.arcforge.fuel_rod.fuel",
                        Component.translatable("tooltip.arcforge.fuel_rod.type." + rod.type().getSerializedName()),
                        Enrichment.percent(rod.enrichment()))
                .withStyle(ChatFormatting.GRAY));
        if (rod.damaged()) {
            lines.accept(Component.translatable("tooltip.arcforge.fuel_rod.damaged").withStyle(ChatFormatting.DARK_RED));
        }
        if (rod.burnup() > 0.0F) {
            lines.accept(Component.translatable(rod.isSpent()
                            ? "tooltip.arcforge.fuel_rod.spent" : "tooltip.arcforge.fuel_rod.burnup", rod.burnupText())
                    .withStyle(rod.isSpent() ? ChatFormatting.RED : ChatFormatting.GRAY));
            // Locale.ROOT keeps a dot as the decimal separator. A plutonium fraction of 0.0123
            // prints as 1.23%, and fission products of 0.456 print as 46%.
            lines.accept(Component.translatable("tooltip.arcforge.fuel_rod.built_up",
                            String.format(Locale.ROOT, "%.2f%%", rod.plutonium() * 100.0F),
                            String.format(Locale.ROOT, "%.0f%%", rod.fissionProducts() * 100.0F))
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else {
            lines.accept(Component.translatable("tooltip.arcforge.fuel_rod.fresh").withStyle(ChatFormatting.GREEN));
        }
        // Remaining decay heat, highlighted while the rod is still hot.
        if (rod.dischargeHeat() > 0.0F && context.level() != null) {
            // This line appears only for rods with some discharge heat and a level to read the
            // time from. Hotness is checked at the same game time as the heat, so the text and its
            // colour agree.
            double heat = rod.decayHeat(context.level().getGameTime());
            lines.accept(Component.translatable(
                            rod.isHot(context.level().getGameTime())
                                    ? "tooltip.arcforge.fuel_rod.hot" : "tooltip.arcforge.fuel_rod.decay_heat",
                            String.format(Locale.ROOT, "%.1f", heat))
                    .withStyle(rod.isHot(context.level().getGameTime()) ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY));
        }
    }
}
