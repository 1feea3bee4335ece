// Stand-in for FML's config tracker: loads a mod config from a TOML-style file (or keeps it in memory) and writes it back.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Loads configs. With no directory a config holds its defaults in memory and {@code save()} does
 * nothing; with one, {@code <dir>/<file name>} is read (missing or invalid entries corrected to
 * their defaults), written back, and rewritten by every {@code save()}. The file is a small TOML
 * subset: {@code [section.sub]} headers, {@code key = value} lines with booleans, numbers, quoted
 * strings and one-line lists, {@code #} comments.
 */
final class ConfigFiles {
    private ConfigFiles() {
    }

    static void load(ModConfig config, Path directory) {
        ModConfigSpec spec = config.getSpec();
        if (directory == null) {
            spec.acceptConfig(spec.createDefaultConfig());
            spec.setSaver(() -> { });
            return;
        }
        Path file = directory.resolve(config.getFileName());
        Config data = Files.exists(file) ? read(file) : newConfig();
        spec.acceptConfig(data);
        spec.setSaver(() -> write(file, spec));
        write(file, spec);
    }

    private static Config newConfig() {
        return Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
    }

    static void write(Path file, ModConfigSpec spec) {
        StringBuilder out = new StringBuilder();
        writeTable(out, spec, spec.getValues(), spec.getLoadedConfig(), new ArrayList<>());
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write config " + file, e);
        }
    }

    private static void writeTable(StringBuilder out, ModConfigSpec spec, UnmodifiableConfig schema,
            UnmodifiableConfig data, List<String> path) {
        List<Map.Entry<String, UnmodifiableConfig>> sections = new ArrayList<>();
        for (UnmodifiableConfig.Entry entry : schema.entrySet()) {
            Object raw = entry.getRawValue();
            List<String> key = new ArrayList<>(path);
            key.add(entry.getKey());
            if (raw instanceof UnmodifiableConfig section) {
                sections.add(Map.entry(entry.getKey(), section));
                continue;
            }
            comment(out, spec.getComment(key), "");
            out.append(quoteKey(entry.getKey())).append(" = ").append(format(data.getRaw(key))).append('\n');
        }
        for (Map.Entry<String, UnmodifiableConfig> section : sections) {
            List<String> key = new ArrayList<>(path);
            key.add(section.getKey());
            if (!out.isEmpty()) out.append('\n');
            comment(out, spec.getComment(key), "");
            StringBuilder header = new StringBuilder();
            for (String part : key) header.append(header.isEmpty() ? "" : ".").append(quoteKey(part));
            out.append('[').append(header).append("]\n");
            writeTable(out, spec, section.getValue(), data, key);
        }
    }

    private static void comment(StringBuilder out, String comment, String indent) {
        if (comment == null) return;
        for (String line : comment.split("\n")) out.append(indent).append("# ").append(line).append('\n');
    }

    private static String quoteKey(String key) {
        return key.matches("[A-Za-z0-9_-]+") ? key : quote(key);
    }

    private static String format(Object value) {
        if (value instanceof String text) return quote(text);
        if (value instanceof Enum<?> constant) return quote(constant.name());
        if (value instanceof Double number) {
            if (number.isNaN()) return "nan";
            if (number.isInfinite()) return number > 0 ? "inf" : "-inf";
            return Double.toString(number);
        }
        if (value instanceof Float number) return format(number.doubleValue());
        if (value instanceof List<?> list) {
            StringBuilder out = new StringBuilder("[");
            for (int i = 0; i < list.size(); i++) out.append(i == 0 ? "" : ", ").append(format(list.get(i)));
            return out.append(']').toString();
        }
        return String.valueOf(value);
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            switch (c) {
                case '"' -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\t' -> out.append("\\t");
                case '\r' -> out.append("\\r");
                default -> out.append(c);
            }
        }
        return out.append('"').toString();
    }

    static Config read(Path file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read config " + file, e);
        }
        Config config = newConfig();
        List<String> table = new ArrayList<>();
        for (int number = 0; number < lines.size(); number++) {
            String line = lines.get(number).strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Parser parser = new Parser(line);
            if (line.startsWith("[")) {
                parser.pos++;
                table = parser.keyPath(']');
                continue;
            }
            List<String> key = parser.keyPath('=');
            Object value = parser.value();
            parser.skipSpaces();
            if (!parser.atEndOrComment()) throw new IllegalArgumentException(file + ":" + (number + 1) + ": junk after value");
            List<String> full = new ArrayList<>(table);
            full.addAll(key);
            config.set(full, value);
        }
        return config;
    }

    /** Reads keys and values out of one line. */
    private static final class Parser {
        private final String line;
        private int pos;

        Parser(String line) {
            this.line = line;
        }

        List<String> keyPath(char end) {
            List<String> keys = new ArrayList<>();
            while (true) {
                skipSpaces();
                if (pos < line.length() && line.charAt(pos) == '"') {
                    keys.add(string());
                } else {
                    int start = pos;
                    while (pos < line.length() && "=.]# \t".indexOf(line.charAt(pos)) < 0) pos++;
                    keys.add(line.substring(start, pos));
                }
                skipSpaces();
                if (pos >= line.length()) throw new IllegalArgumentException("Expected '" + end + "' in: " + line);
                char c = line.charAt(pos++);
                if (c == end) return keys;
                if (c != '.') throw new IllegalArgumentException("Unexpected '" + c + "' in: " + line);
            }
        }

        Object value() {
            skipSpaces();
            if (pos >= line.length()) throw new IllegalArgumentException("Missing value in: " + line);
            char c = line.charAt(pos);
            if (c == '"') return string();
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                skipSpaces();
                if (line.charAt(pos) == ']') {
                    pos++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    skipSpaces();
                    char next = line.charAt(pos++);
                    if (next == ']') return list;
                    if (next != ',') throw new IllegalArgumentException("Expected ',' or ']' in: " + line);
                    skipSpaces();
                    if (line.charAt(pos) == ']') {
                        pos++;
                        return list;
                    }
                }
            }
            int start = pos;
            while (pos < line.length() && ",]# \t".indexOf(line.charAt(pos)) < 0) pos++;
            String word = line.substring(start, pos).replace("_", "");
            switch (word) {
                case "true":
                    return true;
                case "false":
                    return false;
                case "nan", "+nan", "-nan":
                    return Double.NaN;
                case "inf", "+inf":
                    return Double.POSITIVE_INFINITY;
                case "-inf":
                    return Double.NEGATIVE_INFINITY;
                default:
                    break;
            }
            if (word.matches("[+-]?\\d+")) {
                long number = Long.parseLong(word);
                return number == (int) number ? (Object) (int) number : (Object) number;
            }
            try {
                return Double.parseDouble(word);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Unreadable value '" + word + "' in: " + line);
            }
        }

        String string() {
            StringBuilder out = new StringBuilder();
            pos++;
            while (pos < line.length()) {
                char c = line.charAt(pos++);
                if (c == '"') return out.toString();
                if (c == '\\' && pos < line.length()) {
                    char escaped = line.charAt(pos++);
                    out.append(switch (escaped) {
                        case 'n' -> '\n';
                        case 't' -> '\t';
                        case 'r' -> '\r';
                        default -> escaped;
                    });
                } else {
                    out.append(c);
                }
            }
            throw new IllegalArgumentException("Unclosed string in: " + line);
        }

        void skipSpaces() {
            while (pos < line.length() && (line.charAt(pos) == ' ' || line.charAt(pos) == '\t')) pos++;
        }

        boolean atEndOrComment() {
            return pos >= line.length() || line.charAt(pos) == '#';
        }
    }
}
