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

/** A data attachment type: the default value, how it is saved and how it is synced. */
public final class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaultValue;
    private final @Nullable MapCodec<T> codec;
    private final Predicate<? super T> shouldSerialize;
    private final @Nullable BiPredicate<IAttachmentHolder, ServerPlayer> syncTo;
    private final @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.codec = builder.codec;
        this.shouldSerialize = builder.shouldSerialize;
        this.syncTo = builder.syncTo;
        this.streamCodec = builder.streamCodec;
        this.copyOnDeath = builder.copyOnDeath;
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

    /** The saving codec, or null when the attachment is not saved. */
    public @Nullable MapCodec<T> codec() {
        return codec;
    }

    /** Whether this value is written when the holder is saved. */
    public boolean shouldSerialize(T value) {
        return codec != null && shouldSerialize.test(value);
    }

    public boolean isSynced() {
        return streamCodec != null;
    }

    /** Whether the value would be sent to the given player. */
    public boolean syncsTo(IAttachmentHolder holder, ServerPlayer player) {
        return streamCodec != null && (syncTo == null || syncTo.test(holder, player));
    }

    public @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    /** Builds an {@link AttachmentType}. */
    public static final class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValue;
        private @Nullable MapCodec<T> codec;
        private Predicate<? super T> shouldSerialize = value -> true;
        private @Nullable BiPredicate<IAttachmentHolder, ServerPlayer> syncTo;
        private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
        private boolean copyOnDeath;

        private Builder(Function<IAttachmentHolder, T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** Saves the attachment with this codec (its fields go into the holder's attachment map). */
        public Builder<T> serialize(MapCodec<T> codec) {
            return serialize(codec, value -> true);
        }

        /** Saves the attachment with this codec, only when {@code shouldSerialize} holds. */
        public Builder<T> serialize(MapCodec<T> codec, Predicate<? super T> shouldSerialize) {
            this.codec = codec;
            this.shouldSerialize = shouldSerialize;
            return this;
        }

        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            return sync((holder, player) -> true, streamCodec);
        }

        /** Syncs the value to the players for which {@code sendToPlayer} holds. */
        public Builder<T> sync(BiPredicate<IAttachmentHolder, ServerPlayer> sendToPlayer,
                               StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
            this.syncTo = sendToPlayer;
            this.streamCodec = streamCodec;
            return this;
        }

        public Builder<T> copyOnDeath() {
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
