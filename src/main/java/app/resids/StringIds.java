/*
 * Holds one named int constant for a load-failure string.
 */
package app.resids;

public final class StringIds {
    public static final int strDataLoadFailed = 2131820546;
}
