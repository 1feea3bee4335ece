// Stand-in for NeoForge's IAttachmentHolder: something that carries data attachments.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;
import org.jspecify.annotations.Nullable;

/** Gets and sets attachments; the {@code Supplier} forms take deferred holders. */
public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    /** The value, created from the type's default (and stored) when unset. */
    <T> T getData(AttachmentType<T> type);

    /** Sets the value, returning the previous one or null. */
    <T> @Nullable T setData(AttachmentType<T> type, T data);

    default boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    default <T> @Nullable T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }
}
