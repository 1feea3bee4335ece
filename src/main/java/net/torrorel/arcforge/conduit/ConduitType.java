/*
 * Lists the conduit kinds; each gets a translation key such as conduit.arcforge.thermal,
 * lowercased with the root locale.
 */
package net.torrorel.arcforge.conduit;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/** What a conduit carries. */
public enum ConduitType {
    ITEM, FLUID, GAS, ENERGY, THERMAL;

    public Component getDisplayName() {
        return Component.translatable("conduit.arcforge." + name().toLowerCase(Locale.ROOT));
    }
}
