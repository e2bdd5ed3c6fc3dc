package md;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belbetec.valentine.valentinephoto.ValentineBlendActivity;

/**
 * Touch listener of one blend layer (a group holding the hidden full bitmap at child 0 and the
 * shown edge-blended copy at child 1). A down or up selects the layer for the seek bars; one
 * finger moves it, two fingers scale it.
 */
public class BlendTouchListener implements View.OnTouchListener {
    private final BlendCallback callback;
    /**
     * NaN means there is no point to move from, so the next move only records where the finger is
     * and does not jump.
     */
    private float lastX = Float.NaN;
    private float lastY;
    private float startDistance;
    private float startScale;

    public BlendTouchListener(BlendCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                select((ViewGroup) view);
                callback.onBlendStart();
                // Raw screen coordinates, since the view's own coordinates shift as it moves under
                // the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // Scaling is relative to the scale at the second finger's down; the X scale stands
                // for both axes.
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Zero after any pointer up, so scaling waits for the next second-finger down.
                    if (startDistance > 0) {
                        float scale = startScale * distance(event) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (!Float.isNaN(lastX)) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                // Recorded even while scaling, so a later one-finger drag starts from the latest
                // point.
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on screen goes on moving from where it is, without a jump.
                startDistance = 0;
                lastX = Float.NaN;
                break;
            case MotionEvent.ACTION_UP:
                // Selected again on release, so the bars show the layer as the gesture left it.
                select((ViewGroup) view);
                callback.onBlendEnd();
                lastX = Float.NaN;
                break;
        }
        return true;
    }

    /**
     * Hands the layer to the screen's seek bars: the bitmap to blend again, its size, the shown
     * view, and the bars' positions from its edge width and alpha.
     */
    private static void select(ViewGroup layer) {
        ImageView full = (ImageView) layer.getChildAt(0);
        ImageView shown = (ImageView) layer.getChildAt(1);
        // The shown view's tag is its index into photoItems.
        PhotoItem item = ValentineBlendActivity.photoItems.get((Integer) shown.getTag());
        ValentineBlendActivity.originalBitmap = ((BitmapDrawable) full.getDrawable()).getBitmap();
        ValentineBlendActivity.imageWidth = item.getWidth();
        ValentineBlendActivity.imageHeight = item.getHeight();
        ValentineBlendActivity.activeImageView = shown;
        // The shown view's content description holds the opacity progress as digits; parseInt
        // throws on anything else.
        ValentineBlendActivity.opacitySeekBar.setProgress(Integer.parseInt(shown.getContentDescription().toString()));
        // The border bar runs opposite to the shown view's image alpha: its progress is max minus
        // that alpha.
        ValentineBlendActivity.borderSeekBar.setProgress(ValentineBlendActivity.borderSeekBar.getMax() - shown.getImageAlpha());
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
