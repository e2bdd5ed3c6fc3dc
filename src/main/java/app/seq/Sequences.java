package app.seq;

import java.util.Iterator;
import java.util.List;

import functions.Source;
import functions.Transform;

/**
 * Static facade that forwards every call unchanged to SequenceSources, IteratorSequences or
 * SequenceOps, so changes in behaviour belong in those classes.
 */
public final class Sequences extends SequenceOps {

    public static Iterator iterator(Source source) { return SequenceSources.iterator(source); }

    public static Sequence sequence(Source source) { return SequenceSources.sequence(source); }

    /**
     * Delegates to IteratorSequences rather than the inherited SequenceOps, unlike the other
     * operations.
     */
    public static Sequence asSequence(Iterator iterator) { return IteratorSequences.asSequence(iterator); }

    public static Iterable asIterable(Sequence sequence) { return SequenceOps.asIterable(sequence); }

    public static Object first(Sequence sequence) { return SequenceOps.first(sequence); }

    public static Sequence filter(Sequence sequence, Transform predicate) {
        return SequenceOps.filter(sequence, predicate);
    }

    public static Sequence map(Sequence sequence, Transform transform) {
        return SequenceOps.map(sequence, transform);
    }

    public static List toList(Sequence sequence) { return SequenceOps.toList(sequence); }
}
