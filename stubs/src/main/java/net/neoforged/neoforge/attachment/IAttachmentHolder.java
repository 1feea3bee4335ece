// Stand-in for NeoForge's IAttachmentHolder: something that carries data attachments.
package net.neoforged.neoforge.attachment;

import java.util.Optional;
import java.util.function.Supplier;
import org.jspecify.annotations.Nullable;

/** Gets and sets attachments; the {@code Supplier} forms take deferred holders. */
public interface IAttachmentHolder {
    boolean hasAttachments();

    boolean hasData(AttachmentType<?> type);

    /** The value, created from the type's default (and stored) when unset. */
    <T> T getData(AttachmentType<T> type);

    /** Sets the value, returning the previous one or null. */
    <T> @Nullable T setData(AttachmentType<T> type, T data);

    <T> @Nullable T removeData(AttachmentType<T> type);

    <T> Optional<T> getExistingData(AttachmentType<T> type);

    default boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    default <T> @Nullable T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    default <T> @Nullable T removeData(Supplier<AttachmentType<T>> type) {
        return removeData(type.get());
    }

    default <T> Optional<T> getExistingData(Supplier<AttachmentType<T>> type) {
        return getExistingData(type.get());
    }
}
