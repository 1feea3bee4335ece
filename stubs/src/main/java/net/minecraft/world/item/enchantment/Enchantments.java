// Stand-in for Minecraft's Enchantments: keys of the vanilla enchantments the mod names.
package net.minecraft.world.item.enchantment;

import java.util.function.BiConsumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Enchantment keys; {@link #bootstrap} gives their values to whoever fills the enchantment registry. */
public final class Enchantments {
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }

    /** Hands every vanilla enchantment to {@code register}. */
    public static void bootstrap(BiConsumer<ResourceKey<Enchantment>, Enchantment> register) {
        register.accept(SILK_TOUCH, new Enchantment(Component.translatable("enchantment.minecraft.silk_touch"), 1));
        register.accept(FORTUNE, new Enchantment(Component.translatable("enchantment.minecraft.fortune"), 3));
    }
}
