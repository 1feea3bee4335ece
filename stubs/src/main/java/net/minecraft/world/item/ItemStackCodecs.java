// Stand-in helper for Minecraft's ItemStack codecs: the tree and byte forms of a stack.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Builds the codecs of {@link ItemStack}; registry lookups happen at use, not at class load. */
final class ItemStackCodecs {
    private ItemStackCodecs() {
    }

    static Codec<ItemStack> codec() {
        // Counts from 1 up to Integer.MAX_VALUE decode here, where Minecraft allows only 1 to 99.
        // Validation here rejects only an empty stack, while Minecraft's also rejects invalid
        // components and a count above the stack's max stack size.
        return Codec.lazyInitialized(() -> RecordCodecBuilder.<ItemStack>create(i -> i.group(
                BuiltInRegistries.ITEM.holderByNameCodec().fieldOf("id").forGetter(ItemStack::getItemHolder),
                Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
                DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
        ).apply(i, ItemStack::new)).validate(stack -> stack.isEmpty()
                ? DataResult.error(() -> "Item must not be minecraft:air")
                : DataResult.success(stack)));
    }

    /** The empty stack is written as, and read from, an empty map. */
    static Codec<ItemStack> optionalCodec(Codec<ItemStack> codec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
                boolean empty = ops.getMap(input).result().map(m -> m.entries().findAny().isEmpty()).orElse(false);
                return empty ? DataResult.success(Pair.of(ItemStack.EMPTY, input)) : codec.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) {
                return input.isEmpty() ? DataResult.success(ops.emptyMap()) : codec.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "OptionalItemStack";
            }
        };
    }

    /** Count, then (if positive) the item's registry id and the component patch. */
    static StreamCodec<RegistryFriendlyByteBuf, ItemStack> optionalStreamCodec() {
        return StreamCodec.of((buf, stack) -> {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.getCount());
            buf.writeVarInt(BuiltInRegistries.ITEM.getId(stack.getItem()));
            DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
        }, buf -> {
            int count = buf.readVarInt();
            if (count <= 0) {
                return ItemStack.EMPTY;
            }
            Item item = BuiltInRegistries.ITEM.byId(buf.readVarInt());
            return new ItemStack(BuiltInRegistries.ITEM.wrapAsHolder(item), count, DataComponentPatch.STREAM_CODEC.decode(buf));
        });
    }

    static StreamCodec<RegistryFriendlyByteBuf, ItemStack> streamCodec(StreamCodec<RegistryFriendlyByteBuf, ItemStack> optional) {
        // Failures throw IllegalArgumentException here, where Minecraft throws netty's
        // EncoderException on write and DecoderException on read.
        return StreamCodec.of((buf, stack) -> {
            if (stack.isEmpty()) {
                throw new IllegalArgumentException("Empty ItemStack not allowed");
            }
            optional.encode(buf, stack);
        }, buf -> {
            ItemStack stack = optional.decode(buf);
            if (stack.isEmpty()) {
                throw new IllegalArgumentException("Empty ItemStack not allowed");
            }
            return stack;
        });
    }
}
