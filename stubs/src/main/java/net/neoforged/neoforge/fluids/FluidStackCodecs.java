// Stand-in helper for NeoForge's FluidStack codecs: the tree and byte forms of a fluid stack.
package net.neoforged.neoforge.fluids;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;

/** Builds the codecs of {@link FluidStack}; registry lookups happen at use, not at class load. */
final class FluidStackCodecs {
    private FluidStackCodecs() {
    }

    static Codec<FluidStack> codec() {
        return Codec.lazyInitialized(() -> RecordCodecBuilder.<FluidStack>create(i -> i.group(
                BuiltInRegistries.FLUID.holderByNameCodec().fieldOf("id").forGetter(FluidStack::getFluidHolder),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("amount").forGetter(FluidStack::getAmount),
                DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(FluidStack::getComponentsPatch)
        ).apply(i, FluidStack::new)).validate(stack -> stack.isEmpty()
                ? DataResult.error(() -> "Fluid must not be minecraft:empty")
                : DataResult.success(stack)));
    }

    /** The empty stack is written as, and read from, an empty map. */
    static Codec<FluidStack> optionalCodec(Codec<FluidStack> codec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<FluidStack, T>> decode(DynamicOps<T> ops, T input) {
                boolean empty = ops.getMap(input).result().map(m -> m.entries().findAny().isEmpty()).orElse(false);
                return empty ? DataResult.success(Pair.of(FluidStack.EMPTY, input)) : codec.decode(ops, input);
            }

            @Override
            public <T> DataResult<T> encode(FluidStack input, DynamicOps<T> ops, T prefix) {
                return input.isEmpty() ? DataResult.success(ops.emptyMap()) : codec.encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "OptionalFluidStack";
            }
        };
    }

    /** Amount, then (if positive) the fluid's registry id and the component patch. */
    static StreamCodec<RegistryFriendlyByteBuf, FluidStack> optionalStreamCodec() {
        return StreamCodec.of((buf, stack) -> {
            if (stack.isEmpty()) {
                buf.writeVarInt(0);
                return;
            }
            buf.writeVarInt(stack.getAmount());
            buf.writeVarInt(BuiltInRegistries.FLUID.getId(stack.getFluid()));
            DataComponentPatch.STREAM_CODEC.encode(buf, stack.getComponentsPatch());
        }, buf -> {
            int amount = buf.readVarInt();
            if (amount <= 0) {
                return FluidStack.EMPTY;
            }
            Fluid fluid = BuiltInRegistries.FLUID.byId(buf.readVarInt());
            return new FluidStack(BuiltInRegistries.FLUID.wrapAsHolder(fluid), amount, DataComponentPatch.STREAM_CODEC.decode(buf));
        });
    }

    static StreamCodec<RegistryFriendlyByteBuf, FluidStack> streamCodec(StreamCodec<RegistryFriendlyByteBuf, FluidStack> optional) {
        return StreamCodec.of((buf, stack) -> {
            if (stack.isEmpty()) {
                // An empty stack raises IllegalArgumentException here, both on write and on read,
                // where NeoForge, like vanilla's ItemStack stream codec, throws an
                // EncoderException or DecoderException.
                throw new IllegalArgumentException("Empty FluidStack not allowed");
            }
            optional.encode(buf, stack);
        }, buf -> {
            FluidStack stack = optional.decode(buf);
            if (stack.isEmpty()) {
                throw new IllegalArgumentException("Empty FluidStack not allowed");
            }
            return stack;
        });
    }
}
