package app.seq;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

/**
 * Static facade that forwards every call unchanged to Kotlin's SequencesKt, so changes in
 * behaviour belong there.
 */
public final class Sequences {

    public static Iterator iterator(Function2 block) { return SequencesKt.iterator(block); }

    public static Sequence sequence(Function2 block) { return SequencesKt.sequence(block); }

    /**
     * The sequence wraps the iterator itself, so it can be iterated only once.
     */
    public static Sequence asSequence(Iterator iterator) { return SequencesKt.asSequence(iterator); }

    public static Iterable asIterable(Sequence sequence) { return SequencesKt.asIterable(sequence); }

    public static Object first(Sequence sequence) { return SequencesKt.first(sequence); }

    public static Sequence filter(Sequence sequence, Function1 predicate) {
        return SequencesKt.filter(sequence, predicate);
    }

    public static Sequence map(Sequence sequence, Function1 transform) {
        return SequencesKt.map(sequence, transform);
    }

    public static List toList(Sequence sequence) { return SequencesKt.toList(sequence); }
}
