// Stand-in for Minecraft's Identifier: a namespaced id "namespace:path".
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import org.jspecify.annotations.Nullable;

/** A namespaced id; value equality, {@code toString()} gives {@code ns:path}. */
public final class Identifier {
    public static final Codec<Identifier> CODEC = Codec.STRING.flatXmap(Identifier::read, id -> DataResult.success(id.toString()));
    public static final StreamCodec<ByteBuf, Identifier> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(Identifier::parse, Identifier::toString);

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!isValidNamespace(namespace)) {
            // Minecraft throws its own runtime exception type for a malformed id, not the
            // IllegalArgumentException that tryParse here catches.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of id: " + namespace + ":" + path);
        }
        if (!isValidPath(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of id: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    /** Parses "ns:path" or "path" (default namespace); throws on a malformed id. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return withDefaultNamespace(id);
        }
        String ns = id.substring(0, colon);
        return fromNamespaceAndPath(ns.isEmpty() ? "minecraft" : ns, id.substring(colon + 1));
    }

    /** Parses like {@link #parse}, returning null for a malformed id. */
    public static @Nullable Identifier tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static DataResult<Identifier> read(String id) {
        Identifier parsed = tryParse(id);
        return parsed != null ? DataResult.success(parsed) : DataResult.error(() -> "Not a valid resource location: " + id);
    }

    private static boolean isValidNamespace(String namespace) {
        if (namespace.isEmpty()) {
            return false;
        }
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isValidPath(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public Identifier withPath(String newPath) {
        return fromNamespaceAndPath(namespace, newPath);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
