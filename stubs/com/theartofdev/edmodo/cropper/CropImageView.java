// Stand-in for CropImageView of Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper,
// not served by any registry here). A plain view: it shows the bitmap fitted to the view with a crop
// rectangle, free or held to an aspect ratio, that a finger moves (inside) or resizes (by a corner);
// it rotates and flips the image and hands the cropped bitmap to the listener.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private static final float MIN_SIZE = 16;
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The crop rectangle in bitmap pixels. */
    private final RectF crop = new RectF();
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    private OnCropImageCompleteListener listener;
    /** -1 none, 0..3 the corner being dragged (top-left, top-right, bottom-left, bottom-right), 4 a move. */
    private int dragMode = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCrop();
    }

    /** Holds the crop rectangle to aspectRatioX : aspectRatioY. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        setFixedAspectRatio(true);
    }

    public void rotateImage(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        transformBitmap(matrix);
    }

    public void flipImageHorizontally() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        transformBitmap(matrix);
    }

    public void flipImageVertically() {
        Matrix matrix = new Matrix();
        matrix.postScale(1, -1);
        transformBitmap(matrix);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /** Crops and hands the result to the listener on the main thread, after this call returns. */
    public void getCroppedImageAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Rect rect = new Rect();
            crop.round(rect);
            Bitmap cropped = bitmap == null ? null : Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            if (listener != null) listener.onCropImageComplete(this, new CropResult(cropped));
        });
    }

    private void transformBitmap(Matrix matrix) {
        if (bitmap == null) return;
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /** The whole image, or the largest centred rectangle of the ratio when it is fixed. */
    private void resetCrop() {
        if (bitmap != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            if (fixedAspectRatio) {
                width = Math.min(width, height * aspectX / aspectY);
                height = width * aspectY / aspectX;
            }
            float left = (bitmap.getWidth() - width) / 2;
            float top = (bitmap.getHeight() - height) / 2;
            crop.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    /** Bitmap pixels to view pixels: the bitmap fitted and centred in the view. */
    private Matrix imageMatrix() {
        Matrix matrix = new Matrix();
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) return;
        Matrix matrix = imageMatrix();
        canvas.drawBitmap(bitmap, matrix, null);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF frame = new RectF(crop);
        matrix.mapRect(image);
        matrix.mapRect(frame);
        canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
        canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) return false;
        Matrix inverse = new Matrix();
        imageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float reach = 24 * getResources().getDisplayMetrics().density * inverse.mapRadius(1);
                dragMode = -1;
                for (int corner = 0; corner < 4; corner++) {
                    float cornerX = corner % 2 == 0 ? crop.left : crop.right;
                    float cornerY = corner < 2 ? crop.top : crop.bottom;
                    if (Math.abs(x - cornerX) < reach && Math.abs(y - cornerY) < reach) dragMode = corner;
                }
                if (dragMode < 0 && crop.contains(x, y)) dragMode = 4;
                lastX = x;
                lastY = y;
                return dragMode >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 4) {
                    float dx = Math.max(-crop.left, Math.min(x - lastX, bitmap.getWidth() - crop.right));
                    float dy = Math.max(-crop.top, Math.min(y - lastY, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else if (dragMode >= 0) {
                    resizeTo(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragMode = -1;
                return true;
        }
    }

    /** Moves the dragged corner to (x, y); the opposite corner stays, and a fixed ratio is kept. */
    private void resizeTo(float x, float y) {
        int dirX = dragMode % 2 == 0 ? -1 : 1;
        int dirY = dragMode < 2 ? -1 : 1;
        float anchorX = dirX < 0 ? crop.right : crop.left;
        float anchorY = dirY < 0 ? crop.bottom : crop.top;
        float maxWidth = dirX < 0 ? anchorX : bitmap.getWidth() - anchorX;
        float maxHeight = dirY < 0 ? anchorY : bitmap.getHeight() - anchorY;
        float width = Math.min(maxWidth, Math.max(MIN_SIZE, (x - anchorX) * dirX));
        float height = Math.min(maxHeight, Math.max(MIN_SIZE, (y - anchorY) * dirY));
        if (fixedAspectRatio) {
            height = width * aspectY / aspectX;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * aspectX / aspectY;
            }
        }
        crop.set(anchorX, anchorY, anchorX + dirX * width, anchorY + dirY * height);
        crop.sort();
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
