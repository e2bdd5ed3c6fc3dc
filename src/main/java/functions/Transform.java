package functions;

/**
 * Maps one value to another; as a predicate it returns a Boolean.
 */
public interface Transform {
    Object apply(Object value);
}
