// Stand-in for NeoForge's AttachmentType: a kind of data attached to chunks, entities and other holders.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import org.jspecify.annotations.Nullable;

/** A data attachment type: its default value; the saving and syncing settings are recorded only (nothing saves holders, no client). */
public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValue;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(holder -> defaultValue.get());
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A new default value for the given holder. */
    public T createDefault(IAttachmentHolder holder) {
        return defaultValue.apply(holder);
    }

    /** Builds an {@link AttachmentType}. */
    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private @Nullable MapCodec<T> codec;
        private Predicate<? super T> shouldSerialize = value -> true;
        private @Nullable BiPredicate<IAttachmentHolder, ServerPlayer> syncTo;
        private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        private Builder(Function<IAttachmentHolder, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Builder<T> serialize(MapCodec<T> codec) {
            return serialize(codec, value -> true);
        }

        /** Saves the value with this codec, only when {@code shouldSerialize} holds. */
        public Builder<T> serialize(MapCodec<T> codec, Predicate<? super T> shouldSerialize) {
            this.codec = codec;
            this.shouldSerialize = shouldSerialize;
            return this;
        }

        /** Records that the value syncs to the players for which {@code sendToPlayer} holds. */
        public Builder<T> sync(BiPredicate<IAttachmentHolder, ServerPlayer> sendToPlayer,
                               StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.syncTo = sendToPlayer;
            this.streamCodec = streamCodec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
