package app.seq;

import java.util.Iterator;

/**
 * A lazily evaluated series of values.
 */
public interface Sequence {
    Iterator iterator();
}
