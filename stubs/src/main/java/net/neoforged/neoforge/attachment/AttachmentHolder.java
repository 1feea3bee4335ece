// Stand-in for NeoForge's AttachmentHolder: the attachment map that chunks and entities extend.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.jspecify.annotations.Nullable;

/** Keeps attachment values by type; chunks and entities extend it. */
public abstract class AttachmentHolder implements IAttachmentHolder {
    private @Nullable Map<AttachmentType<?>, Object> attachments;

    public AttachmentHolder() {
    }

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) {
            attachments = new IdentityHashMap<>(4);
        }
        return attachments;
    }

    /** The holder passed to default-value factories and sync predicates. */
    protected IAttachmentHolder exposedHolder() {
        return this;
    }

    @Override
    public boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        T value = (T) map().get(type);
        if (value == null) {
            value = type.createDefault(exposedHolder());
            map().put(type, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T setData(AttachmentType<T> type, T data) {
        java.util.Objects.requireNonNull(data, "attachment value");
        return (T) map().put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T removeData(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.remove(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<T> getExistingData(AttachmentType<T> type) {
        return attachments == null ? Optional.empty() : Optional.ofNullable((T) attachments.get(type));
    }

    /** The child of a saved holder that keeps the attachments, one child per attachment type id. */
    public static final String ATTACHMENTS_KEY = "neoforge:attachments";

    /** Saves every attachment whose type has a codec (and whose predicate allows it). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void serializeAttachments(ValueOutput output) {
        if (!hasAttachments()) {
            return;
        }
        ValueOutput out = null;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            AttachmentType type = entry.getKey();
            if (!type.shouldSerialize(entry.getValue())) {
                continue;
            }
            Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (id == null) {
                continue;
            }
            if (out == null) {
                out = output.child(ATTACHMENTS_KEY);
            }
            out.child(id.toString()).store((MapCodec) type.codec(), entry.getValue());
        }
    }

    /** Loads the attachments saved by {@link #serializeAttachments}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeAttachments(ValueInput input) {
        Optional<ValueInput> saved = input.child(ATTACHMENTS_KEY);
        if (saved.isEmpty()) {
            return;
        }
        for (AttachmentType<?> type : NeoForgeRegistries.ATTACHMENT_TYPES) {
            MapCodec<?> codec = type.codec();
            Identifier id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type);
            if (codec == null || id == null) {
                continue;
            }
            saved.get().child(id.toString()).flatMap(child -> child.read(codec))
                    .ifPresent(value -> map().put(type, value));
        }
    }
}
