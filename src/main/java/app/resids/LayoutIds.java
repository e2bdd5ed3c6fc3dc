/*
 * Holds three named int constants for layouts, used by name.
 */
package app.resids;

public final class LayoutIds {
    public static final int layoutOverlay = 2131427332;
    public static final int layoutText = 2131427368;
    public static final int layoutItem = 2131427380;
}
