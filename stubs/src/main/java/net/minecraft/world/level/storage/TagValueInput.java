// Stand-in for Minecraft's TagValueInput: a ValueInput that reads from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.ProblemReporter;

/** Reads values from a {@link CompoundTag}; decoding errors go to the problem reporter. */
public final class TagValueInput implements ValueInput {
    private final ProblemReporter problemReporter;
    private final HolderLookup.Provider registries;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter problemReporter, HolderLookup.Provider registries, DynamicOps<Tag> ops, CompoundTag input) {
        this.problemReporter = problemReporter;
        this.registries = registries;
        this.ops = ops;
        this.input = input;
    }

    public static ValueInput create(ProblemReporter problemReporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(problemReporter, registries, RegistryOps.create(NbtOps.INSTANCE, registries), tag);
    }

    /** Inputs over each compound of a list. */
    public static ValueInputList create(ProblemReporter problemReporter, HolderLookup.Provider registries, List<CompoundTag> tags) {
        DynamicOps<Tag> ops = RegistryOps.create(NbtOps.INSTANCE, registries);
        List<ValueInput> inputs = new ArrayList<>();
        for (CompoundTag tag : tags) {
            inputs.add(new TagValueInput(problemReporter, registries, ops, tag));
        }
        return inputList(inputs);
    }

    private void reportError(String key, String message) {
        problemReporter.forChild(new ProblemReporter.FieldPathElement(key)).report(() -> "Failed to decode: " + message);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) {
            return Optional.empty();
        }
        DataResult<T> result = codec.parse(ops, tag);
        result.error().ifPresent(e -> reportError(key, e.message()));
        return result.result();
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        DataResult<T> result = codec.codec().parse(ops, input);
        result.error().ifPresent(e -> reportError("<map>", e.message()));
        return result.result();
    }

    private TagValueInput childInput(String key, CompoundTag tag) {
        return new TagValueInput(problemReporter.forChild(new ProblemReporter.FieldPathElement(key)), registries, ops, tag);
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(tag -> childInput(key, tag));
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return childInput(key, input.getCompound(key).orElseGet(CompoundTag::new));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        return input.getList(key).map(list -> {
            List<ValueInput> inputs = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof CompoundTag tag) {
                    inputs.add(new TagValueInput(problemReporter.forChild(new ProblemReporter.IndexedFieldPathElement(key, i)),
                            registries, ops, tag));
                }
            }
            return inputList(inputs);
        });
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return childrenList(key).orElseGet(() -> inputList(List.of()));
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return input.getList(key).map(list -> {
            List<T> values = new ArrayList<>();
            for (Tag tag : list) {
                DataResult<T> result = codec.parse(ops, tag);
                result.result().ifPresent(values::add);
                result.error().ifPresent(e -> reportError(key, e.message()));
            }
            return typedList(values);
        });
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return this.list(key, codec).orElseGet(() -> typedList(List.of()));
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return input.getBooleanOr(key, fallback);
    }

    @Override
    public byte getByteOr(String key, byte fallback) {
        return input.getByteOr(key, fallback);
    }

    @Override
    public short getShortOr(String key, short fallback) {
        return input.getShortOr(key, fallback);
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return input.getInt(key);
    }

    @Override
    public int getIntOr(String key, int fallback) {
        return input.getIntOr(key, fallback);
    }

    @Override
    public Optional<Long> getLong(String key) {
        return input.getLong(key);
    }

    @Override
    public long getLongOr(String key, long fallback) {
        return input.getLongOr(key, fallback);
    }

    @Override
    public float getFloatOr(String key, float fallback) {
        return input.getFloatOr(key, fallback);
    }

    @Override
    public double getDoubleOr(String key, double fallback) {
        return input.getDoubleOr(key, fallback);
    }

    @Override
    public Optional<String> getString(String key) {
        return input.getString(key);
    }

    @Override
    public String getStringOr(String key, String fallback) {
        return input.getStringOr(key, fallback);
    }

    @Override
    public Optional<int[]> getIntArray(String key) {
        return input.getIntArray(key);
    }

    @Override
    public HolderLookup.Provider lookup() {
        return registries;
    }

    private static ValueInputList inputList(List<ValueInput> inputs) {
        return new ValueInputList() {
            @Override
            public Stream<ValueInput> stream() {
                return inputs.stream();
            }

            @Override
            public boolean isEmpty() {
                return inputs.isEmpty();
            }

            @Override
            public Iterator<ValueInput> iterator() {
                return inputs.iterator();
            }
        };
    }

    private static <T> TypedInputList<T> typedList(List<T> values) {
        return new TypedInputList<>() {
            @Override
            public Stream<T> stream() {
                return values.stream();
            }

            @Override
            public boolean isEmpty() {
                return values.isEmpty();
            }

            @Override
            public Iterator<T> iterator() {
                return values.iterator();
            }
        };
    }
}
