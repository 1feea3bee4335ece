// Stand-in for Minecraft's TagValueInput: a ValueInput that reads from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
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

    private <T> Optional<T> report(String key, DataResult<T> result) {
        result.error().ifPresent(e -> problemReporter.forChild(new ProblemReporter.FieldPathElement(key))
                .report(() -> "Failed to decode: " + e.message()));
        return result.result();
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        return tag == null ? Optional.empty() : report(key, codec.parse(ops, tag));
    }

    @Override
    public <T> Optional<T> read(MapCodec<T> codec) {
        return report("<fields>", codec.codec().parse(ops, input));
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return input.getCompound(key).map(tag -> new TagValueInput(
                problemReporter.forChild(new ProblemReporter.FieldPathElement(key)), registries, ops, tag));
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(problemReporter, registries, ops, new CompoundTag()));
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        return input.getBooleanOr(key, fallback);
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
        return input.get(key) instanceof IntArrayTag t ? Optional.of(t.getAsArray()) : Optional.empty();
    }

    @Override
    public HolderLookup.Provider lookup() {
        return registries;
    }
}
