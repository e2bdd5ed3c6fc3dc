package app.seq;

import java.util.Iterator;

/**
 * Wraps an iterator as a sequence that can be iterated only once.
 */
public class IteratorSequences {

    public static Sequence asSequence(final Iterator iterator) {
        final boolean[] used = {false};
        return () -> {
            if (used[0]) throw new IllegalStateException("This sequence can be consumed only once.");
            used[0] = true;
            return iterator;
        };
    }
}
