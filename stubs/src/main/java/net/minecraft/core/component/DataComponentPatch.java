// Stand-in for Minecraft's DataComponentPatch: the changes of a stack's components against its item's defaults.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** Added or changed values ({@code Optional.of}) and removed defaults ({@code Optional.empty()}). */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** A map from component id to value; removals are keyed {@code "!id"}. Transient types are skipped. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                Builder builder = builder();
                List<String> errors = new ArrayList<>();
                map.entries().forEach(entry -> {
                    String key = entry.getFirst();
                    boolean removal = key.startsWith("!");
                    Identifier id = Identifier.tryParse(removal ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null) {
                        errors.add("Unknown data component " + key);
                    } else if (removal) {
                        builder.remove(type);
                    } else {
                        decodeValue(builder, type, ops, entry.getSecond(), errors);
                    }
                });
                DataComponentPatch patch = builder.build();
                if (!errors.isEmpty()) {
                    return DataResult.error(() -> String.join("; ", errors), Pair.of(patch, input));
                }
                return DataResult.success(Pair.of(patch, input));
            });
        }

        private static <V, T> void decodeValue(Builder builder, DataComponentType<V> type, DynamicOps<T> ops, T value,
                List<String> errors) {
            if (type.codec() == null) {
                errors.add("Data component " + type + " is not persistent");
                return;
            }
            DataResult<V> result = type.codec().parse(ops, value);
            if (result.isSuccess()) {
                builder.set(type, result.getOrThrow());
            } else {
                result.error().ifPresent(e -> errors.add(type + ": " + e.message()));
            }
        }

        @Override
        public <T> DataResult<T> encode(DataComponentPatch input, DynamicOps<T> ops, T prefix) {
            RecordBuilder<T> builder = ops.mapBuilder();
            for (Map.Entry<DataComponentType<?>, Optional<?>> entry : input.changes.entrySet()) {
                DataComponentType<?> type = entry.getKey();
                if (type.isTransient()) {
                    continue;
                }
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) {
                    return DataResult.error(() -> "Unregistered data component " + type);
                }
                if (entry.getValue().isPresent()) {
                    builder.add(id.toString(), encodeValue(type, entry.getValue().get(), ops));
                } else {
                    builder.add("!" + id, DataResult.success(ops.emptyMap()));
                }
            }
            return builder.build(prefix);
        }

        @SuppressWarnings("unchecked")
        private static <V, T> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
            return type.codecOrThrow().encodeStart(ops, (V) value);
        }

        @Override
        public String toString() {
            return "DataComponentPatch";
        }
    };

    /** Counts of added and removed entries, then each type's registry id with its value. */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of(
            DataComponentPatch::write, DataComponentPatch::read);

    private final Map<DataComponentType<?>, Optional<?>> changes;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
        this.changes = changes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return Collections.unmodifiableSet(changes.entrySet());
    }

    private static void write(RegistryFriendlyByteBuf buf, DataComponentPatch patch) {
        List<Map.Entry<DataComponentType<?>, Optional<?>>> added = new ArrayList<>();
        List<DataComponentType<?>> removed = new ArrayList<>();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.changes.entrySet()) {
            if (entry.getValue().isEmpty()) {
                removed.add(entry.getKey());
            } else if (entry.getKey().streamCodec() != null) {
                added.add(entry);
            }
        }
        buf.writeVarInt(added.size());
        buf.writeVarInt(removed.size());
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : added) {
            buf.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getId(entry.getKey()));
            writeValue(buf, entry.getKey(), entry.getValue().get());
        }
        for (DataComponentType<?> type : removed) {
            buf.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getId(type));
        }
    }

    @SuppressWarnings("unchecked")
    private static <V> void writeValue(RegistryFriendlyByteBuf buf, DataComponentType<V> type, Object value) {
        type.streamCodec().encode(buf, (V) value);
    }

    private static DataComponentPatch read(RegistryFriendlyByteBuf buf) {
        int added = buf.readVarInt();
        int removed = buf.readVarInt();
        Builder builder = builder();
        for (int i = 0; i < added; i++) {
            readValue(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.byId(buf.readVarInt()), builder);
        }
        for (int i = 0; i < removed; i++) {
            builder.remove(BuiltInRegistries.DATA_COMPONENT_TYPE.byId(buf.readVarInt()));
        }
        return builder.build();
    }

    private static <V> void readValue(RegistryFriendlyByteBuf buf, DataComponentType<V> type, Builder builder) {
        builder.set(type, type.streamCodec().decode(buf));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch other && changes.equals(other.changes);
    }

    @Override
    public int hashCode() {
        return changes.hashCode();
    }

    @Override
    public String toString() {
        return changes.toString();
    }

    /** Collects the changes of a patch. */
    public static final class Builder {
        private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

        Builder() {
        }

        public <T> Builder set(DataComponentType<T> type, T value) {
            changes.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            changes.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() {
            return changes.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(changes));
        }
    }
}
