package functions;

/**
 * Hands out the values of a sequence one by one; null ends it.
 */
public interface Source {
    Object next();
}
