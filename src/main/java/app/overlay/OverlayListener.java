/*
 * Callbacks the overlay view fires on first finger down and last finger up.
 */
package app.overlay;

public interface OverlayListener {
    void onTouchDown();
    void onTouchUp();
}
