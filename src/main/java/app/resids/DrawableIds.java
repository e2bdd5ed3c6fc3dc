/*
 * Holds four named int constants for drawable icons, used by name.
 */
package app.resids;

public final class DrawableIds {
    public static final int iconNone = 2130837534;
    public static final int iconLocked = 2130837535;
    public static final int iconPlaceholder = 2130837536;
    public static final int iconFree = 2130837537;
}
