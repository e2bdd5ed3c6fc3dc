package com.belbetec.valentine.valentinecutcut.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows the bitmap fitted into the view. Two fingers pan and pinch-zoom it in onTouchEvent, which
 * CutOutActivity calls from its own touch listener. The matrix scale and translation let callers
 * turn view points into bitmap pixels.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final PointF startMid = new PointF();
    private float startDistance;
    private int imageWidth;
    private int imageHeight;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX is needed for setImageMatrix to take effect. Other scale types replace the
        // matrix.
        setScaleType(ScaleType.MATRIX);
    }

    /** A bitmap of another size is fitted again; the same size keeps the current pan and zoom. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // A same-size bitmap, such as an edited copy, keeps the user's pan and zoom.
        if (bitmap != null && (bitmap.getWidth() != imageWidth || bitmap.getHeight() != imageHeight)) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits on every resize, which resets pan and zoom. A bitmap set before layout is fitted
        // here once the view has a size.
        fitImage();
    }

    private void fitImage() {
        // Skips fitting until there is a bitmap and the view has been laid out.
        if (imageWidth > 0 && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, imageWidth, imageHeight),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Each move rebuilds from the state at second-finger-down instead of adding to the
                // last move, so small errors do not accumulate.
                startMatrix.set(matrix);
                startDistance = distance(event);
                startMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                break;
            case MotionEvent.ACTION_MOVE:
                // The 10 px floor avoids huge scales when the fingers start close together.
                // startDistance is 0 after a finger lifts, so moves are ignored until two fingers
                // are down again. For example, 100 px spreading to 150 px gives scale 1.5.
                if (event.getPointerCount() >= 2 && startDistance > 10f) {
                    float scale = distance(event) / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, startMid.x, startMid.y);
                    // Pans by how far the midpoint has moved since the gesture began.
                    matrix.postTranslate((event.getX(0) + event.getX(1)) / 2 - startMid.x,
                            (event.getY(0) + event.getY(1)) / 2 - startMid.y);
                    setImageMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                startDistance = 0f;
                break;
        }
        // Always consumes the event, so single-finger moves are not passed on either.
        return true;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** The translation of the image in view pixels. */
    public PointF getTransForm() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Bitmap x = (view x - trans x) / zoom. For example, trans 20, zoom 2 and view x 120 give
        // bitmap x 50.
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /** View pixels per bitmap pixel. */
    public float getCurrentZoom() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only uniform scale and translation are ever applied, so MSCALE_X is the zoom for both
        // axes.
        return values[Matrix.MSCALE_X];
    }
}
