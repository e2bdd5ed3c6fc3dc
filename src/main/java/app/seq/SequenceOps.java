package app.seq;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import functions.Transform;

/**
 * Lazy operations on sequences; only toList and first run through the values.
 */
public class SequenceOps {

    public static Iterable asIterable(Sequence sequence) {
        return sequence::iterator;
    }

    public static Object first(Sequence sequence) {
        Iterator iterator = sequence.iterator();
        if (!iterator.hasNext()) throw new NoSuchElementException("Sequence is empty.");
        return iterator.next();
    }

    public static Sequence filter(final Sequence sequence, final Transform predicate) {
        return () -> new Iterator() {
            private final Iterator source = sequence.iterator();
            private Object next;
            private boolean ready;

            @Override
            public boolean hasNext() {
                while (!ready && source.hasNext()) {
                    Object value = source.next();
                    if (Boolean.TRUE.equals(predicate.apply(value))) {
                        next = value;
                        ready = true;
                    }
                }
                return ready;
            }

            @Override
            public Object next() {
                if (!hasNext()) throw new NoSuchElementException();
                ready = false;
                return next;
            }
        };
    }

    public static Sequence map(final Sequence sequence, final Transform transform) {
        return () -> new Iterator() {
            private final Iterator source = sequence.iterator();

            @Override
            public boolean hasNext() {
                return source.hasNext();
            }

            @Override
            public Object next() {
                return transform.apply(source.next());
            }
        };
    }

    public static List toList(Sequence sequence) {
        List list = new ArrayList();
        for (Iterator iterator = sequence.iterator(); iterator.hasNext(); ) {
            list.add(iterator.next());
        }
        return list;
    }
}
