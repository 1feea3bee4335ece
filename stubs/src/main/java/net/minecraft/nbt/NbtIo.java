// Stand-in for Minecraft's NbtIo: reads and writes NBT in its binary form.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import org.jspecify.annotations.Nullable;

/** Binary NBT: a type byte, then (for a root compound) an empty name, then the payload. */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    /** Writes a tag with its type byte (a null tag is written as an end tag). */
    public static void writeAnyTag(@Nullable Tag tag, DataOutput out) throws IOException {
        if (tag == null || tag instanceof EndTag) {
            out.writeByte(Tag.TAG_END);
            return;
        }
        out.writeByte(tag.getId());
        writePayload(tag, out);
    }

    /** Reads a tag written by {@link #writeAnyTag}; null for an end tag. */
    public static @Nullable Tag readAnyTag(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type == Tag.TAG_END) {
            return null;
        }
        return readPayload(type, in, 0);
    }

    /** Writes a named root compound (the file form). */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a compound tag, got type " + type);
        }
        in.readUTF();
        return (CompoundTag) readPayload(type, in, 0);
    }

    public static void write(CompoundTag tag, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            write(tag, out);
        }
    }

    public static @Nullable CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(in);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            write(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    public static CompoundTag readCompressed(InputStream stream) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return read(in);
        }
    }

    public static CompoundTag readCompressed(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in);
        }
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case EndTag e -> {
            }
            case ByteTag t -> out.writeByte(t.value());
            case ShortTag t -> out.writeShort(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case FloatTag t -> out.writeFloat(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case ByteArrayTag t -> {
                out.writeInt(t.size());
                out.write(t.getAsArray());
            }
            case IntArrayTag t -> {
                out.writeInt(t.size());
                for (int v : t.getAsArray()) {
                    out.writeInt(v);
                }
            }
            case LongArrayTag t -> {
                out.writeInt(t.size());
                for (long v : t.getAsArray()) {
                    out.writeLong(v);
                }
            }
            case ListTag t -> {
                byte type = t.identifyRawElementType();
                out.writeByte(type);
                out.writeInt(t.size());
                boolean mixed = type == Tag.TAG_COMPOUND && t.stream().anyMatch(e -> !(e instanceof CompoundTag));
                for (Tag element : t) {
                    if (mixed) {
                        writePayload(wrap(element), out);
                    } else {
                        writePayload(element, out);
                    }
                }
            }
            case CompoundTag t -> {
                for (var entry : t.entrySet()) {
                    out.writeByte(entry.getValue().getId());
                    out.writeUTF(entry.getKey());
                    writePayload(entry.getValue(), out);
                }
                out.writeByte(Tag.TAG_END);
            }
        }
    }

    /** Mixed lists store non-compounds (and compounds, to stay unambiguous) as {"": element}. */
    private static CompoundTag wrap(Tag element) {
        if (element instanceof CompoundTag c && !(c.size() == 1 && c.contains(""))) {
            return c;
        }
        CompoundTag wrapper = new CompoundTag();
        wrapper.put("", element);
        return wrapper;
    }

    private static Tag unwrap(Tag element) {
        if (element instanceof CompoundTag c && c.size() == 1 && c.contains("")) {
            return c.get("");
        }
        return element;
    }

    private static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT tree too deep");
        }
        return switch (type) {
            case Tag.TAG_END -> EndTag.INSTANCE;
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT -> ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                yield new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readInt();
                }
                yield new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] data = new long[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readLong();
                }
                yield new LongArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                byte elementType = in.readByte();
                int size = in.readInt();
                List<Tag> list = new ArrayList<>(Math.min(size, 4096));
                for (int i = 0; i < size; i++) {
                    Tag element = readPayload(elementType, in, depth + 1);
                    list.add(elementType == Tag.TAG_COMPOUND ? unwrap(element) : element);
                }
                yield new ListTag(list);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                byte entryType;
                while ((entryType = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(entryType, in, depth + 1));
                }
                yield compound;
            }
            default -> throw new IOException("Unknown NBT tag type " + type);
        };
    }
}
