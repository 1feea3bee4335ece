package net.torrorel.arcforge.tag;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** The mod's item tags. */
public final class ModItemTags {
    /** The four hazmat suit pieces. */
    public static final TagKey<Item> HAZMAT_SUIT = create("hazmat_suit");
    /** What repairs the hazmat suit. */
    public static final TagKey<Item> REPAIRS_HAZMAT_SUIT = create("repairs_hazmat_suit");
    /** Coal coke, {@code c:coal_coke}. */
    public static final TagKey<Item> COAL_COKE = TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("c", "coal_coke"));
    /** Solid carbon fuels the firebox burns. */
    public static final TagKey<Item> CARBON_FUELS = create("carbon_fuels");

    private ModItemTags() {
    }

    private static TagKey<Item> create(String name) {
        return TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("arcforge", name));
    }
}
