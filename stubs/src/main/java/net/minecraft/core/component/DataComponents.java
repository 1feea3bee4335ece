// Stand-in for Minecraft's DataComponents: the vanilla data component types the mod uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.MapDecorations;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.saveddata.maps.MapId;

/** Vanilla component types, registered into {@code BuiltInRegistries.DATA_COMPONENT_TYPE} on class load. */
public final class DataComponents {
    /**
     * This stub registers only the types below, so their int ids in the data component registry
     * count up from zero in this order. They differ from vanilla's numbering, and the patch stream
     * codec writes these ids.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            DataComponentType.<Integer>builder().persistent(Codec.intRange(1, 99)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage",
            DataComponentType.<Integer>builder().persistent(Codec.intRange(1, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            DataComponentType.<Integer>builder().persistent(Codec.intRange(0, Integer.MAX_VALUE)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            DataComponentType.<Component>builder().persistent(ComponentSerialization.CODEC).networkSynchronized(ComponentSerialization.STREAM_CODEC));
    /**
     * Neither codec is set, so the tool component is transient in this stub: saved patches and
     * network patches both leave it out. Vanilla gives it a persistent codec and a network codec.
     */
    public static final DataComponentType<Tool> TOOL = register("tool",
            DataComponentType.<Tool>builder());
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
            DataComponentType.<ItemEnchantments>builder().persistent(ItemEnchantments.CODEC).networkSynchronized(ItemEnchantments.STREAM_CODEC));
    public static final DataComponentType<MapId> MAP_ID = register("map_id",
            DataComponentType.<MapId>builder().persistent(MapId.CODEC).networkSynchronized(MapId.STREAM_CODEC));
    /**
     * No stream codec is set, so patches written to the network here never carry decorations.
     * Vanilla would send them through its fallback to the persistent codec.
     */
    public static final DataComponentType<MapDecorations> MAP_DECORATIONS = register("map_decorations",
            DataComponentType.<MapDecorations>builder().persistent(MapDecorations.CODEC));
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container",
            DataComponentType.<ItemContainerContents>builder().persistent(ItemContainerContents.CODEC)
                    .networkSynchronized(ItemContainerContents.STREAM_CODEC));
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = register("bundle_contents",
            DataComponentType.<BundleContents>builder().persistent(BundleContents.CODEC)
                    .networkSynchronized(BundleContents.STREAM_CODEC));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name), builder.build());
    }
}
