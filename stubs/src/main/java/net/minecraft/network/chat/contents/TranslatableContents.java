// Stand-in for Minecraft's TranslatableContents: a translation key with its arguments, formatted with en_us.
package net.minecraft.network.chat.contents;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import org.jspecify.annotations.Nullable;

/** A translation key, an optional fallback and the arguments; resolves with the en_us files on the classpath. */
public final class TranslatableContents implements ComponentContents {
    private static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(]*\\d*(?:\\.\\d+)?)([a-zA-Z%])");

    private final String key;
    private final @Nullable String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? NO_ARGS : args;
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
        String pattern = Lang.get(key);
        if (pattern == null) {
            pattern = fallback != null ? fallback : key;
        }
        return format(pattern, args);
    }

    /** Fills %s, %n$s, %% and other printf-style specifiers with the arguments. */
    static String format(String pattern, Object[] args) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int last = 0;
        int next = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            String conversion = m.group(3);
            if (conversion.equals("%")) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) {
                out.append(m.group());
                continue;
            }
            Object arg = args[index];
            if (arg instanceof Component component) {
                arg = component.getString();
            }
            if (conversion.equals("s") && m.group(2).isEmpty()) {
                out.append(arg);
            } else {
                try {
                    out.append(String.format("%" + m.group(2) + conversion, arg));
                } catch (IllegalFormatException e) {
                    out.append(arg);
                }
            }
        }
        out.append(pattern.substring(last));
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback)
                && Arrays.equals(args, t.args));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * key.hashCode() + Objects.hashCode(fallback)) + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }

    /** The merged en_us translations of every assets/<ns>/lang/en_us.json on the classpath. */
    private static final class Lang {
        private static volatile @Nullable Map<String, String> table;

        static @Nullable String get(String key) {
            Map<String, String> t = table;
            if (t == null) {
                synchronized (Lang.class) {
                    t = table;
                    if (t == null) {
                        t = load();
                        table = t;
                    }
                }
            }
            return t.get(key);
        }

        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            Set<String> namespaces = new HashSet<>();
            String classPath = System.getProperty("java.class.path", "");
            for (String entry : classPath.split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    collectNamespaces(new File(entry), namespaces);
                }
            }
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = TranslatableContents.class.getClassLoader();
            }
            try {
                Enumeration<URL> roots = loader.getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if ("file".equals(root.getProtocol())) {
                        File[] dirs = new File(root.toURI()).listFiles(File::isDirectory);
                        if (dirs != null) {
                            for (File dir : dirs) {
                                namespaces.add(dir.getName());
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                // fall back to the class path scan
            }
            for (String ns : namespaces) {
                try {
                    Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                    while (files.hasMoreElements()) {
                        try (InputStream in = files.nextElement().openStream();
                                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                            JsonElement json = JsonParser.parseReader(reader);
                            if (json.isJsonObject()) {
                                JsonObject object = json.getAsJsonObject();
                                for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                                    if (e.getValue().isJsonPrimitive()) {
                                        map.put(e.getKey(), e.getValue().getAsString());
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException | RuntimeException ignored) {
                    // a broken lang file leaves its keys untranslated
                }
            }
            return map;
        }

        private static void collectNamespaces(File entry, Set<String> namespaces) {
            if (entry.isDirectory()) {
                File[] dirs = new File(entry, "assets").listFiles(File::isDirectory);
                if (dirs != null) {
                    for (File dir : dirs) {
                        namespaces.add(dir.getName());
                    }
                }
            } else if (entry.isFile() && entry.getName().endsWith(".jar")) {
                try (ZipFile zip = new ZipFile(entry)) {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        if (name.startsWith("assets/") && name.endsWith("/lang/en_us.json")) {
                            namespaces.add(name.substring("assets/".length(), name.indexOf('/', "assets/".length())));
                        }
                    }
                } catch (IOException ignored) {
                    // not a readable jar
                }
            }
        }
    }
}
