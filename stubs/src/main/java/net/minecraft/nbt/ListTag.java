// Stand-in for Minecraft's ListTag: an NBT list.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** A list of tags (any mix of types; the binary form wraps mixed elements in compounds). */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    public ListTag(List<Tag> list) {
        this.list = list;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        List<Tag> copy = new ArrayList<>(list.size());
        for (Tag t : list) {
            copy.add(t.copy());
        }
        return new ListTag(copy);
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    /** The compound elements, skipping any others. */
    public Stream<CompoundTag> compoundStream() {
        return list.stream().flatMap(t -> t instanceof CompoundTag c ? Stream.of(c) : Stream.empty());
    }

    /** The element type id when all elements share one, else {@link Tag#TAG_COMPOUND} (0 when empty). */
    public byte identifyRawElementType() {
        if (list.isEmpty()) {
            return TAG_END;
        }
        byte type = list.get(0).getId();
        for (Tag t : list) {
            if (t.getId() != type) {
                return TAG_COMPOUND;
            }
        }
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && list.equals(other.list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            b.append(i == 0 ? "" : ",").append(list.get(i));
        }
        return b.append(']').toString();
    }
}
