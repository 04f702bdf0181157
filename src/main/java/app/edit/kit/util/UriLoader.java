/*
 * A reversed view over a list it wraps without copying, so later changes to the list show in later
 * iterations.
 */
package app.edit.kit.util;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iterates a list top-most first: from its last element to its first.
 */
public class UriLoader<T> implements Iterable<T> {
    private final List<T> list;

    public UriLoader(List<T> list) {
        this.list = list;
    }

    @Override
    public Iterator<T> iterator() {
        // Starts past the last element and each next steps back with previous, so [a, b, c] gives
        // c, b, a and an empty list gives nothing.
        ListIterator<T> iterator = list.listIterator(list.size());
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return iterator.hasPrevious();
            }

            @Override
            public T next() {
                return iterator.previous();
            }
        };
    }
}
