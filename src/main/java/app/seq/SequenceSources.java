package app.seq;

import java.util.Iterator;
import java.util.NoSuchElementException;

import functions.Source;

/**
 * Sequences whose values come from a Source until it returns null.
 */
public class SequenceSources {

    public static Iterator iterator(final Source source) {
        return new Iterator() {
            private Object next = source.next();

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public Object next() {
                if (next == null) throw new NoSuchElementException();
                Object value = next;
                next = source.next();
                return value;
            }
        };
    }

    public static Sequence sequence(final Source source) {
        return () -> iterator(source);
    }
}
