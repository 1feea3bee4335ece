// Stand-in for NeoForge's ModConfigSpec: a typed config schema over night-config, with values, ranges, comments and sections.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A config schema: every value is declared once by the {@link Builder} with a default, sections
 * come from {@code push}/{@code pop}. Values read from the loaded data (see {@link #acceptConfig});
 * reading before the spec is loaded throws.
 */
public class ModConfigSpec {
    private final Config values;
    private final List<ConfigValue<?>> all;
    private final Map<List<String>, String> comments;
    private Config data;
    private Runnable saver = () -> { };

    private ModConfigSpec(Config values, List<ConfigValue<?>> all, Map<List<String>, String> comments) {
        this.values = values;
        this.all = all;
        this.comments = comments;
    }

    /** The declared values as a tree: leaves are {@link ConfigValue}s, sections nested configs, in definition order. */
    public UnmodifiableConfig getValues() {
        return values.unmodifiable();
    }

    /** Whether data has been loaded into this spec. */
    public boolean isLoaded() {
        return data != null;
    }

    /**
     * Loads data into the spec: missing or invalid entries are corrected to their defaults (numbers
     * out of range are clamped), then the spec reads from it.
     */
    public void acceptConfig(Config config) {
        for (ConfigValue<?> value : all) {
            Object raw = config.getRaw(value.path);
            Object fixed = value.correct(raw);
            if (fixed != raw) config.set(value.path, fixed);
        }
        this.data = config;
        for (ConfigValue<?> value : all) value.clearCache();
    }

    /** A fresh config holding every default, in definition order. */
    public Config createDefaultConfig() {
        Config config = newConfig();
        for (ConfigValue<?> value : all) config.set(value.path, value.getDefault());
        return config;
    }

    /** The comment declared for a value or section path, or null. */
    public String getComment(List<String> path) {
        return comments.get(path);
    }

    /** Sets what {@link #save()} does (the loader writes the file, or nothing for an in-memory config). */
    public void setSaver(Runnable saver) {
        this.saver = Objects.requireNonNull(saver);
    }

    /** The loaded data, for the loader's writer. */
    public UnmodifiableConfig getLoadedConfig() {
        checkLoaded();
        return data.unmodifiable();
    }

    /** Writes the current values back to where they were loaded from. */
    public void save() {
        checkLoaded();
        saver.run();
    }

    private void checkLoaded() {
        if (data == null) throw new IllegalStateException("Cannot use the config before it is loaded");
    }

    static Config newConfig() {
        return Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
    }

    /** Declares values; each {@code define*} call adds one value under the current section. */
    public static class Builder {
        private final Config values = newConfig();
        private final List<ConfigValue<?>> all = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<String> current = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = this.comment == null ? comment : this.comment + "\n" + comment;
            return this;
        }

        public Builder comment(String... lines) {
            for (String line : lines) comment(line);
            return this;
        }

        /** The translation key of the next value or section (shown only by a config screen, so kept nowhere). */
        public Builder translation(String key) {
            return this;
        }

        public Builder worldRestart() {
            return this;
        }

        public Builder gameRestart() {
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            current.addAll(path);
            List<String> section = List.copyOf(current);
            takeComment(section);
            Object existing = values.getRaw(section);
            if (existing == null) {
                values.set(section, newConfig());
            } else if (!(existing instanceof Config)) {
                throw new IllegalArgumentException("Section " + String.join(".", section) + " is already a value");
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > current.size()) throw new IllegalArgumentException("Popped more sections than were pushed");
            for (int i = 0; i < count; i++) current.remove(current.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "default");
            Class<?> type = defaultValue.getClass();
            return define(path, defaultValue, type::isInstance);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(this, fullPath(split(path)), () -> defaultValue, validator));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(this, fullPath(split(path)), () -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(this, fullPath(split(path)), () -> defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(this, fullPath(split(path)), () -> defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, fullPath(split(path)), () -> defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(this, fullPath(split(path)), () -> defaultValue, defaultValue.getDeclaringClass()));
        }

        /** A list whose elements each pass the validator; an empty list is allowed. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            List<? extends T> copy = List.copyOf(defaultValue);
            return defineListAllowEmpty(split(path), () -> copy, elementValidator);
        }

        /** As above; {@code newElement} makes the element a config screen would add (unused here). */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(path, defaultValue, elementValidator);
        }

        private <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> validator = value -> value instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(this, fullPath(path), defaultSupplier, validator));
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("Sections left open: " + current);
            ModConfigSpec spec = new ModConfigSpec(values, List.copyOf(all), Collections.unmodifiableMap(comments));
            for (ConfigValue<?> value : all) value.spec = spec;
            return spec;
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(path);
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.contains(value.path)) {
                throw new IllegalArgumentException("Config value " + String.join(".", value.path) + " defined twice");
            }
            takeComment(value.path);
            values.set(value.path, value);
            all.add(value);
            return value;
        }

        private void takeComment(List<String> path) {
            if (comment != null) comments.put(path, comment);
            comment = null;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    /** One declared value: its path, default and validator, read from the loaded data. */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        ModConfigSpec spec;
        private T cached;

        ConfigValue(Builder parent, List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        /** The current value; throws when the config is not loaded yet. */
        @Override
        public T get() {
            if (cached == null) cached = convert(getRaw());
            return cached;
        }

        /** The value as stored in the loaded data, without conversion. */
        public T getRaw() {
            loaded();
            return spec.data.get(path);
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        /** Stores a new value in the loaded data (not written until {@link #save()}). */
        public void set(T value) {
            loaded();
            spec.data.set(path, value);
            cached = null;
        }

        public void save() {
            loaded();
            spec.save();
        }

        void clearCache() {
            cached = null;
        }

        /** The value to keep for a raw value read from data: the raw value itself, or the default. */
        Object correct(Object raw) {
            return raw != null && validator.test(raw) ? raw : getDefault();
        }

        T convert(Object raw) {
            @SuppressWarnings("unchecked")
            T value = (T) raw;
            return value;
        }

        private void loaded() {
            if (spec == null || spec.data == null) {
                throw new IllegalStateException("Cannot get config value " + String.join(".", path)
                        + " before the config is loaded");
            }
        }
    }

    /** A boolean value. */
    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(Builder parent, List<String> path, Supplier<Boolean> defaultSupplier) {
            super(parent, path, defaultSupplier, value -> value instanceof Boolean);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }

        @Override
        Object correct(Object raw) {
            if (raw instanceof String text && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) {
                return Boolean.parseBoolean(text);
            }
            return super.correct(raw);
        }
    }

    /** An int value within a range. */
    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        private final int min;
        private final int max;

        IntValue(Builder parent, List<String> path, Supplier<Integer> defaultSupplier, int min, int max) {
            super(parent, path, defaultSupplier, value -> value instanceof Number);
            this.min = min;
            this.max = max;
        }

        @Override
        public int getAsInt() {
            return get();
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number number) || number.doubleValue() != Math.rint(number.doubleValue())) {
                return getDefault();
            }
            long value = number.longValue();
            return (int) Math.max(min, Math.min(max, value));
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    /** A long value within a range. */
    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        private final long min;
        private final long max;

        LongValue(Builder parent, List<String> path, Supplier<Long> defaultSupplier, long min, long max) {
            super(parent, path, defaultSupplier, value -> value instanceof Number);
            this.min = min;
            this.max = max;
        }

        @Override
        public long getAsLong() {
            return get();
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number number) || number.doubleValue() != Math.rint(number.doubleValue())) {
                return getDefault();
            }
            return Math.max(min, Math.min(max, number.longValue()));
        }

        @Override
        Long convert(Object raw) {
            return ((Number) raw).longValue();
        }
    }

    /** A double value within a range. */
    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        private final double min;
        private final double max;

        DoubleValue(Builder parent, List<String> path, Supplier<Double> defaultSupplier, double min, double max) {
            super(parent, path, defaultSupplier, value -> value instanceof Number);
            this.min = min;
            this.max = max;
        }

        @Override
        public double getAsDouble() {
            return get();
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof Number number) || Double.isNaN(number.doubleValue())) return getDefault();
            return Math.max(min, Math.min(max, number.doubleValue()));
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    /** An enum value, stored as the constant or its name. */
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(Builder parent, List<String> path, Supplier<T> defaultSupplier, Class<T> type) {
            super(parent, path, defaultSupplier, value -> type.isInstance(value));
            this.type = type;
        }

        @Override
        Object correct(Object raw) {
            if (raw instanceof String name) {
                for (T constant : type.getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(name)) return constant;
                }
            }
            return super.correct(raw);
        }

        @Override
        T convert(Object raw) {
            return raw instanceof String name ? Enum.valueOf(type, name) : type.cast(raw);
        }
    }
}
