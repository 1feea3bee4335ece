// Stand-in for Minecraft's NbtIo: reads and writes NBT in its binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.jspecify.annotations.Nullable;

/** Binary NBT: a type byte, then the payload. */
public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    /** Writes a tag with its type byte (a null tag is written as an end tag). */
    public static void writeAnyTag(@Nullable Tag tag, DataOutput out) throws IOException {
        // This stub accepts a null tag and writes it as a lone end byte, while Minecraft's
        // writeAnyTag has no null case and fails when it calls getId on the tag.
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
        // A lone end byte reads back as null in this stub, whereas Minecraft's readAnyTag returns
        // EndTag.INSTANCE for it.
        if (type == Tag.TAG_END) {
            return null;
        }
        return readPayload(type, in, 0);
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
        if (element instanceof CompoundTag c && !(c.size() == 1 && c.get("") != null)) {
            return c;
        }
        CompoundTag wrapper = new CompoundTag();
        wrapper.put("", element);
        return wrapper;
    }

    private static Tag unwrap(Tag element) {
        if (element instanceof CompoundTag c && c.size() == 1 && c.get("") != null) {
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
                // This stub reads without an NbtAccounter, so the declared length is allocated as
                // it stands, with no size quota charged first as Minecraft does; a negative length
                // throws NegativeArraySizeException.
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
