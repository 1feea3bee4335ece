// Stand-in for Minecraft's HolderSet: a list of holders, either given directly or named by a tag.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

/** An ordered set of holders. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    Holder<T> get(int index);

    boolean contains(Holder<T> holder);

    /** The tag this set stands for, if it is a named set. */
    Optional<TagKey<T>> unwrapKey();

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    static <T> Direct<T> direct(List<? extends Holder<T>> holders) {
        return new Direct<>(List.copyOf(holders));
    }

    static <E, T> Direct<T> direct(Function<E, Holder<T>> toHolder, Collection<E> values) {
        List<Holder<T>> list = new ArrayList<>();
        for (E value : values) {
            list.add(toHolder.apply(value));
        }
        return new Direct<>(List.copyOf(list));
    }

    static <T> Direct<T> empty() {
        return new Direct<>(List.of());
    }

    /** Shared list-backed behaviour. */
    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();

        @Override
        public Stream<Holder<T>> stream() {
            return contents().stream();
        }

        @Override
        public int size() {
            return contents().size();
        }

        @Override
        public Holder<T> get(int index) {
            return contents().get(index);
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents().iterator();
        }
    }

    /** A fixed list of holders. */
    final class Direct<T> extends ListBacked<T> {
        private final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) {
            this.contents = contents;
        }

        @Override
        protected List<Holder<T>> contents() {
            return contents;
        }

        @Override
        public boolean contains(Holder<T> holder) {
            for (Holder<T> h : contents) {
                if (h == holder || h.is(holder)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.empty();
        }

        @Override
        public String toString() {
            return "DirectSet" + contents;
        }
    }

    /** The members of a tag, rebound whenever the tags load. */
    final class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) {
            this.key = key;
        }

        public TagKey<T> key() {
            return key;
        }

        public void bind(List<Holder<T>> newContents) {
            this.contents = List.copyOf(newContents);
        }

        @Override
        protected List<Holder<T>> contents() {
            return contents;
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return holder.is(key);
        }

        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "NamedSet(" + key + ")" + contents;
        }
    }
}
