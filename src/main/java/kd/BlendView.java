package kd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.belbetec.valentine.AppUtils;

import md.BlendCallback;

/**
 * Draws the background, then the cut-out blended into it with the chosen mode and opacity. One
 * finger moves the cut-out, two fingers scale it; the callback hears when a touch starts and ends.
 */
public class BlendView extends View {
    private Bitmap background;
    private final Bitmap cutOut;
    private final BlendCallback callback;
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final PointF start = new PointF();
    private float startDistance;
    private final Paint blendPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Percent, 0 to 100; turned into the layer alpha in onDraw.
     */
    private int opacity = 100;

    public BlendView(Context context, Bitmap background, Bitmap cutOut, BlendCallback callback) {
        super(context);
        // Software drawing blends against the pixels already drawn into this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.cutOut = cutOut;
        this.callback = callback;
        // DST_IN keeps what is already in the layer only where the cut-out has alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        setBackgroundBitmap(background);
    }

    /** A tab position of the effect_blend tabs: an index into AppUtils' basic blend modes. */
    public void setBlendMode(int position) {
        blendPaint.setXfermode(AppUtils.getBasicBlendModes().get(position));
        invalidate();
    }

    /** 0 to 100 percent. */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        invalidate();
    }

    /** The new background; the cut-out is fitted into it again. */
    public void setBackgroundBitmap(Bitmap background) {
        this.background = background;
        // Fits the whole cut-out inside the background, centred, keeping its aspect ratio; any
        // earlier move or scale is dropped. E.g. 200x100 into 1000x1000 scales by 5 to 1000x500,
        // placed 250 down.
        matrix.setRectToRect(new RectF(0, 0, cutOut.getWidth(), cutOut.getHeight()),
                new RectF(0, 0, background.getWidth(), background.getHeight()), Matrix.ScaleToFit.CENTER);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(background, 0, 0, null);
        // The blend is made in a layer of the background and then kept only where the cut-out is,
        // so a mode such as multiply never touches the background around it.
        int layer = canvas.saveLayerAlpha(null, Math.round(opacity / 100f * 255), Canvas.ALL_SAVE_FLAG);
        // Drawn again inside the layer so the blend mode has background pixels to combine with.
        canvas.drawBitmap(background, 0, 0, null);
        canvas.drawBitmap(cutOut, matrix, blendPaint);
        // This second draw of the cut-out is the mask, not more colour.
        canvas.drawBitmap(cutOut, matrix, maskPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                callback.onBlendStart();
                // Every move is applied to the matrix saved at the last down, so offsets never add
                // up twice.
                startMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                startDistance = 0f;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startMatrix.set(matrix);
                // A pinch started with fingers 10 pixels apart or less is ignored in ACTION_MOVE,
                // so the ratio never divides by a tiny distance.
                startDistance = distance(event);
                // Scaling is about the midpoint of the two fingers as it was when the second one
                // touched down.
                start.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                break;
            case MotionEvent.ACTION_MOVE:
                matrix.set(startMatrix);
                if (event.getPointerCount() >= 2 && startDistance > 10f) {
                    float scale = distance(event) / startDistance;
                    matrix.postScale(scale, scale, start.x, start.y);
                } else if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen drags on from where the cut-out now is.
                startMatrix.set(matrix);
                startDistance = 0f;
                // Index of the finger that stays: the other one of the first two.
                int left = event.getActionIndex() == 0 ? 1 : 0;
                start.set(event.getX(left), event.getY(left));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                callback.onBlendEnd();
                break;
        }
        // Takes every touch so later move and up events keep coming to this view.
        return true;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
