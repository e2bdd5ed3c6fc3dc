// Stand-in for org.wysaid.view.ImageGLSurfaceView (android-gpuimage-plus, a native GL renderer that no
// registry here serves). A plain View: it shows the bitmap fitted to the view and applies, on the
// CPU with a ColorMatrix, the "@adjust brightness|contrast|saturation <value>" rules that the app's
// AdjustAdapter writes, both to the preview and to the result bitmap.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ImageGLSurfaceView extends View {
    public enum DisplayMode { DISPLAY_ASPECT_FIT }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bitmap);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix drawMatrix = new Matrix();
    private DisplayMode displayMode = DisplayMode.DISPLAY_ASPECT_FIT;
    private OnSurfaceCreatedCallback surfaceCreatedCallback;
    private boolean surfaceCreated;
    private Bitmap bitmap;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /** The "surface" exists once the view is attached; a callback set after that runs at once. */
    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
        if (surfaceCreated && callback != null) {
            callback.surfaceCreated();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!surfaceCreated) {
            surfaceCreated = true;
            if (surfaceCreatedCallback != null) {
                surfaceCreatedCallback.surfaceCreated();
            }
        }
    }

    /** A plain view has no surface of its own to put above the window. */
    public void setZOrderOnTop(boolean onTop) {
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setFilterWithConfig(String config) {
        paint.setColorFilter(new ColorMatrixColorFilter(parse(config)));
        invalidate();
    }

    /** Hands over a new bitmap of the image's size with the current rules applied. */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        Bitmap result = null;
        if (bitmap != null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        }
        callback.get(result);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (displayMode == DisplayMode.DISPLAY_ASPECT_FIT) {
            drawMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        canvas.drawBitmap(bitmap, drawMatrix, paint);
    }

    /**
     * Rules are applied in the order written. brightness adds to each channel (1 = full white),
     * contrast scales around mid-grey, saturation 0 gives grey and 1 leaves the colours.
     */
    private static ColorMatrix parse(String config) {
        ColorMatrix result = new ColorMatrix();
        String[] rules = config == null ? new String[0] : config.split("@");
        for (String rule : rules) {
            String[] parts = rule.trim().split("\\s+");
            if (parts.length < 3 || !parts[0].equals("adjust")) {
                continue;
            }
            float value = Float.parseFloat(parts[2]);
            ColorMatrix step = new ColorMatrix();
            if (parts[1].equals("brightness")) {
                float add = value * 255;
                step.set(new float[]{1, 0, 0, 0, add, 0, 1, 0, 0, add, 0, 0, 1, 0, add, 0, 0, 0, 1, 0});
            } else if (parts[1].equals("contrast")) {
                float add = (1 - value) * 127.5f;
                step.set(new float[]{value, 0, 0, 0, add, 0, value, 0, 0, add, 0, 0, value, 0, add, 0, 0, 0, 1, 0});
            } else if (parts[1].equals("saturation")) {
                step.setSaturation(value);
            }
            result.postConcat(step);
        }
        return result;
    }
}
