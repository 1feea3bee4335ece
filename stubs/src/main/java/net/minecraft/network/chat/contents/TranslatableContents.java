// Stand-in for Minecraft's TranslatableContents: a translation key with its arguments, formatted with en_us.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import org.jspecify.annotations.Nullable;

/** A translation key, an optional fallback and the arguments; resolves with assets/<ns>/lang/en_us.json on the classpath. */
public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(]*\\d*(?:\\.\\d+)?)([a-zA-Z%])");
    private static final Map<String, Map<String, String>> LANG = new ConcurrentHashMap<>();

    private final String key;
    private final @Nullable String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public @Nullable String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String resolveString() {
        String pattern = fallback != null ? fallback : key;
        // Unlike Minecraft, which asks the loaded language, this stub tries each dot-separated
        // part of the key as a namespace and reads only its en_us.json: item.mymod.gem looks in
        // assets/item, assets/mymod, then assets/gem.
        for (String namespace : key.split("\\.")) {
            String found = LANG.computeIfAbsent(namespace, TranslatableContents::load).get(key);
            if (found != null) {
                pattern = found;
                break;
            }
        }
        return format(pattern);
    }

    /** Fills %s, %n$s, %% and other printf-style specifiers with the arguments (components as their text). */
    private String format(String pattern) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int last = 0;
        int next = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if (m.group(3).equals("%")) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // Minecraft accepts only %s, %n$s and %%, and shows the raw pattern when a specifier
            // is unsupported or out of range; this stub keeps such a specifier as text and passes
            // other specifiers to String.format.
            if (index < 0 || index >= args.length) {
                out.append(m.group());
                continue;
            }
            Object arg = args[index] instanceof Component component ? component.getString() : args[index];
            try {
                out.append(String.format("%" + m.group(2) + m.group(3), arg));
            } catch (IllegalFormatException e) {
                out.append(arg);
            }
        }
        return out.append(pattern.substring(last)).toString();
    }

    /** The merged en_us translations of one namespace. */
    private static Map<String, String> load(String namespace) {
        Map<String, String> map = new HashMap<>();
        try {
            Enumeration<URL> files = TranslatableContents.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        map.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (Exception e) {
            // an unreadable lang file leaves its keys untranslated
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback)
                && Arrays.equals(args, t.args));
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
