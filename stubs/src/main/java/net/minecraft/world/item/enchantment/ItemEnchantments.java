// Stand-in for Minecraft's ItemEnchantments: the enchantments on a stack with their levels.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;

/** Enchantment levels keyed by the enchantment's registry key; immutable. */
public final class ItemEnchantments {
    private static final StreamCodec<ByteBuf, ResourceKey<Enchantment>> KEY_STREAM_CODEC =
            ResourceKey.streamCodec(Registries.ENCHANTMENT);
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    public static final Codec<ItemEnchantments> CODEC =
            Codec.unboundedMap(ResourceKey.codec(Registries.ENCHANTMENT), Codec.intRange(1, 255))
                    .xmap(ItemEnchantments::new, e -> e.levels);
    /** The entry count, then each enchantment key with its level. */
    public static final StreamCodec<ByteBuf, ItemEnchantments> STREAM_CODEC = StreamCodec.of((buf, enchantments) -> {
        ByteBufCodecs.VAR_INT.encode(buf, enchantments.levels.size());
        enchantments.levels.forEach((key, level) -> {
            KEY_STREAM_CODEC.encode(buf, key);
            ByteBufCodecs.VAR_INT.encode(buf, level);
        });
    }, buf -> {
        int size = ByteBufCodecs.VAR_INT.decode(buf);
        Map<ResourceKey<Enchantment>, Integer> levels = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            levels.put(KEY_STREAM_CODEC.decode(buf), ByteBufCodecs.VAR_INT.decode(buf));
        }
        return new ItemEnchantments(levels);
    });

    private final Map<ResourceKey<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<ResourceKey<Enchantment>, Integer> levels) {
        // This stub checks no level, while Minecraft's constructor rejects a level outside 0 to
        // 255, so stream-decoded levels pass unchecked here.
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    private static ResourceKey<Enchantment> keyOf(Holder<Enchantment> enchantment) {
        return enchantment.unwrapKey().orElseThrow(() -> new IllegalArgumentException("Unregistered enchantment " + enchantment));
    }

    /** The level of an enchantment, 0 when absent. */
    public int getLevel(Holder<Enchantment> enchantment) {
        // Levels are keyed by registry key here, so an unregistered holder reads 0; Minecraft keys
        // levels by the holder itself.
        return enchantment.unwrapKey().map(this::getLevel).orElse(0);
    }

    public int getLevel(ResourceKey<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment, 0);
    }

    /** A copy with {@code enchantment} at {@code level}; level 0 or less removes it. */
    public ItemEnchantments with(Holder<Enchantment> enchantment, int level) {
        Map<ResourceKey<Enchantment>, Integer> copy = new LinkedHashMap<>(levels);
        if (level <= 0) {
            copy.remove(keyOf(enchantment));
        } else {
            copy.put(keyOf(enchantment), level);
        }
        return copy.isEmpty() ? EMPTY : new ItemEnchantments(copy);
    }

    public Set<ResourceKey<Enchantment>> keySet() {
        return levels.keySet();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    public int size() {
        return levels.size();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && levels.equals(other.levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + levels;
    }
}
