package net.torrorel.arcforge.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Resets config values to their defaults: the whole config, one section, or
 * any path down to a single value.
 */
public final class ConfigReset {
    private ConfigReset() {}

    /** Every configurable value, keyed by its dotted path. */
    public static Map<String, ModConfigSpec.ConfigValue<?>> settings() {
        // A LinkedHashMap keeps the spec's own order, so every list built from this map follows
        // file order.
        Map<String, ModConfigSpec.ConfigValue<?>> out = new LinkedHashMap<>();
        collect(ArcforgeConfig.SPEC.getValues(), "", out);
        return out;
    }

    private static void collect(UnmodifiableConfig config, String prefix,
                                Map<String, ModConfigSpec.ConfigValue<?>> out) {
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            // Top-level keys take no prefix; nested keys join with dots, so key "c" in section
            // "a.b" becomes "a.b.c".
            String path = prefix.isEmpty() ? entry.getKey() : prefix + "." + entry.getKey();
            Object raw = entry.getRawValue();
            // Entries that are neither a value nor a section are skipped.
            if (raw instanceof ModConfigSpec.ConfigValue<?> value) out.put(path, value);
            else if (raw instanceof UnmodifiableConfig section) collect(section, path, out);
        }
    }

    /** Every section path, nested ones included, in file order. */
    public static List<String> sections() {
        List<String> out = new ArrayList<>();
        for (String path : settings().keySet()) {
            // Each dot ends an enclosing section, so "a.b.c" yields "a" and then "a.b". A section
            // holding no values anywhere below never appears.
            int dot = path.indexOf('.');
            while (dot >= 0) {
                String section = path.substring(0, dot);
                // The list check drops duplicates and keeps the first-seen order.
                if (!out.contains(section)) out.add(section);
                dot = path.indexOf('.', dot + 1);
            }
        }
        return out;
    }

    /** Whether a path names a section, a value, or the whole config. */
    public static boolean exists(String path) {
        return path.isEmpty() || settings().containsKey(path) || sections().contains(path);
    }

    /** The paths that differ from their defaults under {@code path}. */
    public static List<String> changed(String path) {
        List<String> out = new ArrayList<>();
        settings().forEach((key, value) -> {
            if (under(key, path) && !isDefault(value)) out.add(key);
        });
        return out;
    }

    /** Resets everything under {@code path} (empty for the whole config) and saves; returns the paths changed. */
    public static List<String> reset(String path) {
        // Only values that differ are touched. If nothing differs, nothing is saved, and the empty
        // list reports that.
        List<String> changed = changed(path);
        if (!changed.isEmpty()) {
            Map<String, ModConfigSpec.ConfigValue<?>> all = settings();
            // Keys in the changed list come from settings(), so each lookup here finds its value.
            for (String key : changed) resetValue(all.get(key));
            ArcforgeConfig.SPEC.save();
        }
        return changed;
    }

    private static boolean under(String key, String path) {
        // The trailing dot keeps path "a" from matching a sibling key such as "ab".
        return path.isEmpty() || key.equals(path) || key.startsWith(path + ".");
    }

    private static boolean isDefault(ModConfigSpec.ConfigValue<?> value) {
        Object raw = value.getRaw();
        Object def = value.getDefault();
        // Numbers compare by value, so 5.0 counts as 5.
        if (raw instanceof Number a && def instanceof Number b) return a.doubleValue() == b.doubleValue();
        return Objects.equals(raw, def);
    }

    // The raw cast lets the default be written back without javac proving its type.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> void resetValue(ModConfigSpec.ConfigValue<T> value) {
        ((ModConfigSpec.ConfigValue) value).set(value.getDefault());
    }
}
