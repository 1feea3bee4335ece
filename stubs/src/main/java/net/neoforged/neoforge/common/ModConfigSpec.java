// Stand-in for NeoForge's ModConfigSpec: a typed config schema over night-config, with ranges and sections.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A config schema built by {@link Builder}; values read the loaded data and throw before it is loaded. */
public class ModConfigSpec {
    private final Config values;
    private final List<ConfigValue<?>> all;
    private Config data;

    private ModConfigSpec(Config values, List<ConfigValue<?>> all) {
        this.values = values;
        this.all = all;
    }

    /** The values as a tree: leaves are {@link ConfigValue}s, sections nested configs, in definition order. */
    public UnmodifiableConfig getValues() {
        return values.unmodifiable();
    }

    /** Loads the defaults (configs live in memory here). */
    public void loadDefaults() {
        Config config = newConfig();
        for (ConfigValue<?> value : all) config.set(value.path, value.getDefault());
        data = config;
    }

    /** Writes the values back; configs live in memory here, so this only checks the spec is loaded. */
    public void save() {
        if (data == null) throw new IllegalStateException("Cannot save a config before it is loaded");
    }

    private static Config newConfig() {
        return Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
    }

    /** Declares values; each {@code define*} adds one value under the current section. */
    public static class Builder {
        private final Config values = newConfig();
        private final List<ConfigValue<?>> all = new ArrayList<>();
        private final List<String> current = new ArrayList<>();

        public Builder push(String name) {
            current.add(name);
            if (values.getRaw(current) == null) values.set(current, newConfig());
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(inRange(new IntValue(path(name), defaultValue), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(inRange(new DoubleValue(path(name), defaultValue), defaultValue, min, max));
        }

        /** A list whose elements all pass the validator; {@code newElement} is for config screens. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            if (!defaultValue.stream().allMatch(elementValidator)) throw new IllegalArgumentException("Invalid default for " + name);
            List<? extends T> copy = List.copyOf(defaultValue);
            return add(new ConfigValue<>(path(name), () -> copy));
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("Sections left open: " + current);
            ModConfigSpec spec = new ModConfigSpec(values, List.copyOf(all));
            for (ConfigValue<?> value : all) value.spec = spec;
            return spec;
        }

        private static <V extends ConfigValue<?>> V inRange(V value, double defaultValue, double min, double max) {
            if (!(defaultValue >= min && defaultValue <= max)) {
                throw new IllegalArgumentException("Default of " + value.path + " is outside " + min + ".." + max);
            }
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(current);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.contains(value.path)) throw new IllegalArgumentException("Config value " + value.path + " defined twice");
            values.set(value.path, value);
            all.add(value);
            return value;
        }
    }

    /** One declared value: its path and default. */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        ModConfigSpec spec;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        @Override
        public T get() {
            return convert(getRaw());
        }

        /** The stored value, as held by the loaded data. */
        public T getRaw() {
            if (spec == null || spec.data == null) {
                throw new IllegalStateException("Cannot get config value " + String.join(".", path) + " before the config is loaded");
            }
            return spec.data.get(path);
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T value) {
            getRaw();
            spec.data.set(path, value);
        }

        T convert(Object raw) {
            @SuppressWarnings("unchecked")
            T value = (T) raw;
            return value;
        }
    }

    /** A boolean value. */
    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, () -> defaultValue);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    /** An int value within a range. */
    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, int defaultValue) {
            super(path, () -> defaultValue);
        }

        @Override
        public int getAsInt() {
            return get();
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    /** A double value within a range. */
    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, double defaultValue) {
            super(path, () -> defaultValue);
        }

        @Override
        public double getAsDouble() {
            return get();
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
