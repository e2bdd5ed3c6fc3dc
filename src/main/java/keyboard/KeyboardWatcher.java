package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard opens or closes: the window's visible frame then leaves out more
 * than a sixth of the screen at the bottom.
 */
public final class KeyboardWatcher {

    public interface Listener {
        void onVisibilityChanged(boolean isVisible);
    }

    private KeyboardWatcher() {
    }

    public static void observe(Activity activity, Listener listener) {
        final View root = activity.findViewById(android.R.id.content);
        // An array so the lambda can change it; starting at false, a hidden keyboard is never
        // reported at first.
        final boolean[] visible = {false};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            int height = root.getRootView().getHeight();
            // E.g. a root 2400 pixels tall counts the keyboard as shown when more than 400 pixels
            // lie below the visible frame.
            boolean nowVisible = height - frame.bottom > height / 6;
            // Only changes are reported, not every layout pass.
            if (nowVisible != visible[0]) {
                visible[0] = nowVisible;
                listener.onVisibilityChanged(nowVisible);
            }
        });
    }
}
