// Stand-in for Minecraft's ResourceManager: the server's data files, found under data/ on the classpath.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * The data pack of everything on the classpath: {@code data/<namespace>/<path>} is the resource
 * {@code <namespace>:<path>}. Later classpath entries do not replace earlier ones.
 */
public final class ResourceManager {
    private final Map<Identifier, Resource> resources;

    private ResourceManager(Map<Identifier, Resource> resources) {
        this.resources = Collections.unmodifiableMap(resources);
    }

    /** Reads the file list of every {@code data/} folder and jar on the classpath. */
    public static ResourceManager fromClasspath() {
        Map<Identifier, Resource> found = new TreeMap<>(java.util.Comparator.comparing(Identifier::toString));
        try {
            // Minecraft reads data from the vanilla pack and the enabled data packs; this stub
            // instead treats every data folder or jar the class loader finds as data, in
            // class-loader order.
            Enumeration<URL> roots = ResourceManager.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    readJar(((JarURLConnection) root.openConnection()).getJarFile(), root, found);
                } else {
                    readFolder(Path.of(root.toURI()), found);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ResourceManager(found);
    }

    private static void readFolder(Path data, Map<Identifier, Resource> found) throws IOException {
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path relative = data.relativize(file);
                if (relative.getNameCount() < 2) continue;
                String namespace = relative.getName(0).toString();
                String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
                add(namespace, path, file.toUri().toURL(), found);
            }
        }
    }

    private static void readJar(JarFile jar, URL root, Map<Identifier, Resource> found) throws IOException {
        String base = root.toString().substring(0, root.toString().indexOf("!/") + 2);
        for (JarEntry entry : Collections.list(jar.entries())) {
            String name = entry.getName();
            if (entry.isDirectory() || !name.startsWith("data/")) continue;
            String[] parts = name.substring(5).split("/", 2);
            if (parts.length == 2) add(parts[0], parts[1], new URL(base + name), found);
        }
    }

    private static void add(String namespace, String path, URL url, Map<Identifier, Resource> found) {
        Identifier id = Identifier.tryParse(namespace + ":" + path);
        // Unlike Minecraft's pack stack, where a higher pack's file overrides a lower one with the
        // same id, the first file found for an id is kept here.
        if (id != null) found.putIfAbsent(id, new Resource(url));
    }

    /** The resources under {@code folder} whose ids pass {@code filter}, by full id, in id order. */
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>(java.util.Comparator.comparing(Identifier::toString));
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        resources.forEach((id, resource) -> {
            if (id.getPath().startsWith(prefix) && filter.test(id)) out.put(id, resource);
        });
        return out;
    }

    public Optional<Resource> getResource(Identifier id) {
        return Optional.ofNullable(resources.get(id));
    }
}
