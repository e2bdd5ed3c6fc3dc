/*
 * Draws a photo-frame composition from a Data model and a shared name-to-bitmap cache, and lets
 * the user drag, pinch-scale and rotate the unlocked layers with touch. onDraw picks a layering
 * order from the background type, draws each foreground through its blend mode and opacity, and
 * then draws a border with three corner icons around the last unlocked bitmap it drew. onTouch
 * edits stickerMatrix, the one matrix that every unlocked layer shares, and calls invalidate so
 * the next draw uses it. Icon hit areas are only updated while drawing, so a touch is tested
 * against where the icons were last drawn. A touch on an icon either flips the user photo in the
 * cache or passes it to the listener.
 */
package com.belbetec.valentine.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belbetec.valentine.AppUtils;
import com.belbetec.valentine.model.Background;
import com.belbetec.valentine.model.Data;
import com.belbetec.valentine.model.Foreground;
import com.skyphotoeditor.valentinedayphotoframes.R;

import sticker.TransformableIcon;

import java.util.HashMap;

public class StickerView extends View implements View.OnTouchListener {
    /**
     * The map object given to the constructor, keyed by the element names in data; both drawing
     * and setUserBitmap read and write this same map.
     */
    private final HashMap<String, Bitmap> bitmapCache;
    private final Data data;
    /**
     * Live transform shared by every unlocked layer; it is loaded from the model only until the
     * first touch event, and after that only gestures change it.
     */
    private final Matrix stickerMatrix = new Matrix();
    /**
     * Reloaded from the model on each draw for every locked layer, so gestures never move locked
     * layers.
     */
    private final Matrix fixedMatrix = new Matrix();
    /**
     * Snapshot of stickerMatrix taken when a drag or pinch starts; each move starts again from it,
     * so changes don't pile up across events.
     */
    private final Matrix savedMatrix = new Matrix();
    private final PointF touchStart = new PointF();
    private final PointF pinchCenter = new PointF();
    private final TransformableIcon flipIcon;
    private final TransformableIcon filterIcon;
    private final TransformableIcon adjustIcon;
    /**
     * Screen-space hit rectangles for the three icons, filled in by drawControls and read by
     * onTouch.
     */
    private final Rect flipBounds;
    private final Rect filterBounds;
    private final Rect adjustBounds;
    /**
     * Icon sizes are read once here; they set the size of each hit rectangle and the pivot used to
     * place each icon.
     */
    private final int flipWidth;
    private final int flipHeight;
    private final int filterWidth;
    private final int filterHeight;
    private final int adjustWidth;
    private final int adjustHeight;
    private StickerActionListener listener;
    private final Paint overlayPaint;
    private final Paint borderPaint;
    private final Paint iconPaint;
    private Bitmap activeBitmap;
    /**
     * 0 means no gesture, 1 means a one-finger drag, 2 means a two-finger pinch.
     */
    private int touchMode = 0;
    private float initialSpread = 1.0f;
    private float initialAngle = 0.0f;
    /**
     * Only tested for null to allow rotation; the coordinates stored in it are never read.
     */
    private float[] pinchPoints = null;
    /**
     * Cleared after the first touch event, which stops onDraw from reloading stickerMatrix from
     * the model.
     */
    private boolean matrixNeedsUpdate = true;
    /**
     * Set false by hideControls and set true again by any touch event.
     */
    private boolean showControls = true;

    public StickerView(Context context, StickerActionListener stickerListener,
                       HashMap<String, Bitmap> cache, Data data) {
        super(context);
        this.bitmapCache = cache;
        this.data = data;
        this.listener = stickerListener;

        // Initialize paints
        overlayPaint = new Paint();
        // The border is drawn with separate lines, so the stroke style only sets their width and
        // anti-aliasing.
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.restore));

        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setFilterBitmap(true);
        iconPaint.setDither(true);
        iconPaint.setStrokeWidth(2f);
        iconPaint.setColor(getResources().getColor(R.color.white));

        // Initialize icons
        flipIcon = new TransformableIcon(ContextCompat.getDrawable(getContext(), R.drawable.icon_flip));
        filterIcon = new TransformableIcon(ContextCompat.getDrawable(getContext(), R.drawable.icon_filter));
        adjustIcon = new TransformableIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_adjust_two));

        flipBounds = new Rect();
        filterBounds = new Rect();
        adjustBounds = new Rect();

        flipWidth = flipIcon.getWidth();
        flipHeight = flipIcon.getHeight();
        filterWidth = filterIcon.getWidth();
        filterHeight = filterIcon.getHeight();
        adjustWidth = adjustIcon.getWidth();
        adjustHeight = adjustIcon.getHeight();

        // The view listens to its own touches, and onTouch returns true so the MOVE events that
        // follow keep arriving.
        setOnTouchListener(this);
    }

    /**
     * Needs the bitmap that stickerMatrix is applied to, so the corners match what onDraw painted.
     * Example: with scale 2, translation (10,20) and a 100x50 bitmap, top-right maps to (210,20)
     * and bottom-left to (10,120).
     */
    private void drawControls(Canvas canvas, Bitmap bitmap) {
        if (showControls) {
            float[] matrixValues = new float[9];
            stickerMatrix.getValues(matrixValues);

            // Calculate corner points
            float topLeftX = matrixValues[Matrix.MSCALE_X] * 0f + matrixValues[Matrix.MSKEW_X] * 0f + matrixValues[Matrix.MTRANS_X];
            float topLeftY = matrixValues[Matrix.MSKEW_Y] * 0f + matrixValues[Matrix.MSCALE_Y] * 0f + matrixValues[Matrix.MTRANS_Y];
            float topRightX = matrixValues[Matrix.MSCALE_X] * (float) bitmap.getWidth() + matrixValues[Matrix.MSKEW_X] * 0f + matrixValues[Matrix.MTRANS_X];
            float topRightY = matrixValues[Matrix.MSKEW_Y] * (float) bitmap.getWidth() + matrixValues[Matrix.MSCALE_Y] * 0f + matrixValues[Matrix.MTRANS_Y];
            float bottomLeftX = matrixValues[Matrix.MSCALE_X] * 0f + matrixValues[Matrix.MSKEW_X] * (float) bitmap.getHeight() + matrixValues[Matrix.MTRANS_X];
            float bottomLeftY = matrixValues[Matrix.MSKEW_Y] * 0f + matrixValues[Matrix.MSCALE_Y] * (float) bitmap.getHeight() + matrixValues[Matrix.MTRANS_Y];
            float bottomRightX = matrixValues[Matrix.MSCALE_X] * (float) bitmap.getWidth() + matrixValues[Matrix.MSKEW_X] * (float) bitmap.getHeight() + matrixValues[Matrix.MTRANS_X];
            float bottomRightY = matrixValues[Matrix.MSKEW_Y] * (float) bitmap.getWidth() + matrixValues[Matrix.MSCALE_Y] * (float) bitmap.getHeight() + matrixValues[Matrix.MTRANS_Y];

            // Update bounds for icon touch detection
            flipBounds.left = (int) (topRightX - (float) (flipWidth / 2));
            flipBounds.right = (int) ((float) (flipWidth / 2) + topRightX);
            flipBounds.top = (int) (topRightY - (float) (flipHeight / 2));
            flipBounds.bottom = (int) ((float) (flipHeight / 2) + topRightY);

            filterBounds.left = (int) (topLeftX - (float) (filterWidth / 2));
            filterBounds.right = (int) ((float) (filterWidth / 2) + topLeftX);
            filterBounds.top = (int) (topLeftY - (float) (filterHeight / 2));
            filterBounds.bottom = (int) ((float) (filterHeight / 2) + topLeftY);

            adjustBounds.left = (int) (bottomLeftX - (float) (adjustWidth / 2));
            adjustBounds.right = (int) ((float) (adjustWidth / 2) + bottomLeftX);
            adjustBounds.top = (int) (bottomLeftY - (float) (adjustHeight / 2));
            adjustBounds.bottom = (int) ((float) (adjustHeight / 2) + bottomLeftY);

            // Draw border
            canvas.drawLine(topLeftX, topLeftY, topRightX, topRightY, borderPaint);
            canvas.drawLine(topRightX, topRightY, bottomRightX, bottomRightY, borderPaint);
            canvas.drawLine(bottomLeftX, bottomLeftY, bottomRightX, bottomRightY, borderPaint);
            canvas.drawLine(bottomLeftX, bottomLeftY, topLeftX, topLeftY, borderPaint);

            // Draw icons
            float angle = angleBetween(bottomRightX, bottomRightY, bottomLeftX, bottomLeftY);
            placeIcon(flipIcon, topRightX, topRightY, angle);
            flipIcon.draw(canvas, iconPaint);
            placeIcon(filterIcon, topLeftX, topLeftY, angle);
            filterIcon.draw(canvas, iconPaint);
            placeIcon(adjustIcon, bottomLeftX, bottomLeftY, angle);
            adjustIcon.draw(canvas, iconPaint);
        }
    }

    /**
     * Returns the direction in degrees of the vector from (toX,toY) to (fromX,fromY), in the range
     * -180 to 180.
     */
    private float angleBetween(float fromX, float fromY, float toX, float toY) {
        return (float) Math.toDegrees(Math.atan2(fromY - toY, fromX - toX));
    }

    /**
     * Resets the icon's matrix, rotates the icon about its own centre, and then moves that centre
     * onto the given point. The rotation has to come first so the icon turns in place instead of
     * swinging around the origin.
     */
    private void placeIcon(TransformableIcon icon, float centerX, float centerY, float rotationAngle) {
        icon.setX(centerX);
        icon.setY(centerY);
        icon.getMatrix().reset();
        icon.getMatrix().postRotate(rotationAngle, (float) (icon.getWidth() / 2), (float) (icon.getHeight() / 2));
        icon.getMatrix().postTranslate(centerX - (float) (icon.getWidth() / 2), centerY - (float) (icon.getHeight() / 2));
    }

    /**
     * Only the first pointer is tested, and all four edges count as inside.
     */
    private boolean isTouchInside(MotionEvent event, Rect bounds) {
        int left = bounds.left;
        int right = bounds.right;
        int top = bounds.top;
        int bottom = bounds.bottom;
        return event.getX(0) >= (float) left
                && event.getX(0) <= (float) right
                && event.getY(0) >= (float) top
                && event.getY(0) <= (float) bottom;
    }

    /**
     * Midpoint of the first two pointers, used as the fixed point for pinch scaling; the event
     * must have at least two pointers.
     */
    private void computeMidpoint(PointF result, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        result.set(x / 2.0f, y / 2.0f);
    }

    /**
     * Returns the cached bitmap of the first foreground whose sticker type is 0. It returns null
     * if no such element exists or its name is not in the cache.
     */
    private Bitmap getUserBitmap() {
        for (int i = 0; i < data.getForeground().size(); i++) {
            Foreground item = data.getForeground().get(i);
            if (item.getSticker_type() == 0) {
                return bitmapCache.get(item.getName());
            }
        }
        return null;
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0; onTouch takes the difference
     * between two such angles to get a rotation.
     */
    private float rotationAngle(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Distance between the first two pointers; pointers at (0,0) and (3,4) give 5.
     */
    private float pinchSpread(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Only hides the border and icons until the next touch, which shows them again.
     */
    public void hideControls() {
        if (bitmapCache != null) {
            showControls = false;
            invalidate();
        }
    }

    /**
     * Replaces only the first sticker-type-0 entry and does nothing if there is none. The new
     * bitmap shows on the next draw because onDraw reads from the cache.
     */
    public void setUserBitmap(Bitmap newBitmap) {
        for (int i = 0; i < data.getForeground().size(); i++) {
            Foreground item = data.getForeground().get(i);
            if (item.getSticker_type() == 0) {
                bitmapCache.put(item.getName(), newBitmap);
                invalidate();
                break;
            }
        }
    }

    /**
     * Builds a filtered copy of activeBitmap through the matrix, so something must have been drawn
     * first or activeBitmap is null. A mirror keeps the width and height unchanged.
     */
    public void transformUserBitmap(Matrix matrix) {
        Bitmap transformed = Bitmap.createBitmap(activeBitmap, 0, 0,
                activeBitmap.getWidth(),
                activeBitmap.getHeight(), matrix, true);
        setUserBitmap(transformed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A background type of 0 draws the background first with all layers on top of it. Type 1
        // draws layers behind and in front of a middle layer, where the user photo is blended with
        // the background. Any other type draws nothing except the controls.
        Background background = data.getBackground();

        if (background.getType() == 0) {
            // Draw background bitmap
            if (bitmapCache.get(background.getName()) != null) {
                // This is drawn unscaled at the origin, so the background's pixel size sets the
                // layout.
                canvas.drawBitmap(bitmapCache.get(background.getName()), 0, 0, null);
            }

            // Draw all foreground elements
            for (int i = 0; i < data.getForeground().size(); i++) {
                Foreground foreground = data.getForeground().get(i);

                if (foreground.getOverlay() != null) {
                    // The blend mode is looked up by overlay type, and the opacity is the
                    // percentage in process. For example, process 50 gives 127.5, which rounds to
                    // alpha 128.
                    Xfermode blendMode = AppUtils.getBlendModes().get(foreground.getOverlay().getType());

                    overlayPaint.setXfermode(blendMode);
                    // Layers without an overlay are skipped entirely in this branch.
                    overlayPaint.setAlpha(Math.round((foreground.getOverlay().getProcess() / 100.0f) * 255.0f));

                    if (foreground.getLock() == 0) {
                        // Not locked - use sticker matrix for transformations
                        if (matrixNeedsUpdate) {
                            stickerMatrix.setValues(foreground.getMatrix());
                        }
                        if (bitmapCache.get(foreground.getName()) != null) {
                            // Whichever unlocked layer comes last in the list becomes
                            // activeBitmap, and so it gets the controls and is the one flipped.
                            activeBitmap = bitmapCache.get(foreground.getName());
                            canvas.drawBitmap(bitmapCache.get(foreground.getName()), stickerMatrix, overlayPaint);
                        }
                    } else if (foreground.getLock() == 1) {
                        // Locked - use fixed matrix
                        fixedMatrix.setValues(foreground.getMatrix());
                        if (bitmapCache.get(foreground.getName()) != null) {
                            canvas.drawBitmap(bitmapCache.get(foreground.getName()), fixedMatrix, overlayPaint);
                        }
                    }
                }
            }
        } else if (background.getType() == 1) {
            // Background is blended over the user photo

            // First pass: draw elements of sticker types 0 and 2
            for (int i = 0; i < data.getForeground().size(); i++) {
                Foreground foreground = data.getForeground().get(i);

                // The paint is reset for each element so one layer's blend mode or alpha does not
                // carry over to the next.
                overlayPaint.setXfermode(null);
                overlayPaint.setAlpha(255);

                if (foreground.getOverlay() != null) {
                    Xfermode blendMode = AppUtils.getBlendModes().get(foreground.getOverlay().getType());

                    overlayPaint.setXfermode(blendMode);
                    overlayPaint.setAlpha(Math.round((foreground.getOverlay().getProcess() / 100.0f) * 255.0f));

                    if (foreground.getSticker_type() == 0) {
                        // This is assigned before the null check, so activeBitmap becomes null
                        // here when the user photo is not in the cache.
                        activeBitmap = bitmapCache.get(foreground.getName());

                        if (foreground.getLock() == 0) {
                            // Not locked - use sticker matrix for transformations
                            if (matrixNeedsUpdate) {
                                stickerMatrix.setValues(foreground.getMatrix());
                            }
                            if (bitmapCache.get(foreground.getName()) != null) {
                                canvas.drawBitmap(bitmapCache.get(foreground.getName()), stickerMatrix, overlayPaint);
                            }
                        } else if (foreground.getLock() == 1) {
                            // Locked - use fixed matrix
                            fixedMatrix.setValues(foreground.getMatrix());
                            if (bitmapCache.get(foreground.getName()) != null) {
                                canvas.drawBitmap(bitmapCache.get(foreground.getName()), fixedMatrix, overlayPaint);
                            }
                        }
                    } else if (foreground.getSticker_type() == 2) {
                        if (foreground.getLock() == 0) {
                            if (matrixNeedsUpdate) {
                                stickerMatrix.setValues(foreground.getMatrix());
                            }
                            if (bitmapCache.get(foreground.getName()) != null) {
                                canvas.drawBitmap(bitmapCache.get(foreground.getName()), stickerMatrix, overlayPaint);
                            }
                        } else if (foreground.getLock() == 1) {
                            fixedMatrix.setValues(foreground.getMatrix());
                            if (bitmapCache.get(foreground.getName()) != null) {
                                canvas.drawBitmap(bitmapCache.get(foreground.getName()), fixedMatrix, overlayPaint);
                            }
                        }
                    }
                }
            }

            // Second pass: compose the user photo and the blended background on a middle layer of
            // the background's size, skipped while the background bitmap is not cached
            if (bitmapCache.get(background.getName()) != null) {
                // A new bitmap is allocated on every draw in this branch. Its transparent pixels
                // keep the background's blend confined to this layer, so it does not mix with what
                // is already on the main canvas.
                Bitmap middleLayer = Bitmap.createBitmap(
                        bitmapCache.get(background.getName()).getWidth(),
                        bitmapCache.get(background.getName()).getHeight(),
                        Bitmap.Config.ARGB_8888
                );
                Canvas middleCanvas = new Canvas(middleLayer);
                middleCanvas.drawColor(Color.TRANSPARENT);

                // Draw user photo with its transformations to the middle layer
                if (activeBitmap != null) {
                    // The user photo is drawn again here with the same stickerMatrix and no paint,
                    // so the background's blend is applied to the photo.
                    middleCanvas.drawBitmap(activeBitmap, stickerMatrix, null);
                }

                // Apply the background's overlay and draw it to the middle layer
                Xfermode backgroundBlendMode = AppUtils.getBlendModes().get(background.getOverlay().getType());
                overlayPaint.setXfermode(backgroundBlendMode);
                overlayPaint.setAlpha(Math.round((background.getOverlay().getProcess() / 100.0f) * 255.0f));
                middleCanvas.drawBitmap(bitmapCache.get(background.getName()), 0, 0, overlayPaint);

                // Draw the composite middle layer to the main canvas
                canvas.drawBitmap(middleLayer, 0, 0, null);
            }

            // Third pass: draw front elements (top layer)
            for (int i = 0; i < data.getForeground().size(); i++) {
                // Sticker type 1 elements are drawn last, above the composed middle layer.
                Foreground foreground = data.getForeground().get(i);
                if (foreground.getSticker_type() == 1 && foreground.getOverlay() != null) {
                    Xfermode blendMode = AppUtils.getBlendModes().get(foreground.getOverlay().getType());

                    overlayPaint.setXfermode(blendMode);
                    overlayPaint.setAlpha(Math.round((foreground.getOverlay().getProcess() / 100.0f) * 255.0f));

                    if (foreground.getLock() == 0) {
                        if (matrixNeedsUpdate) {
                            stickerMatrix.setValues(foreground.getMatrix());
                        }
                        if (bitmapCache.get(foreground.getName()) != null) {
                            canvas.drawBitmap(bitmapCache.get(foreground.getName()), stickerMatrix, overlayPaint);
                        }
                    } else if (foreground.getLock() == 1) {
                        fixedMatrix.setValues(foreground.getMatrix());
                        if (bitmapCache.get(foreground.getName()) != null) {
                            canvas.drawBitmap(bitmapCache.get(foreground.getName()), fixedMatrix, overlayPaint);
                        }
                    }
                }
            }
        }

        // Draw transform controls if we have an active bitmap
        if (activeBitmap != null) {
            // Controls are drawn last so they stay above every layer; drawControls itself checks
            // showControls.
            drawControls(canvas, activeBitmap);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The mask removes the pointer-index bits, so POINTER_DOWN and POINTER_UP for any finger
        // match the cases below.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action != MotionEvent.ACTION_MOVE) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Check if touch is inside any icon, while the icons are shown
                    if (showControls && isTouchInside(event, flipBounds)) {
                        // Flip horizontally
                        Matrix flipMatrix = new Matrix();
                        // A negative x scale mirrors the image horizontally. transformUserBitmap
                        // creates a new bitmap that replaces the cached photo.
                        flipMatrix.preScale(-1.0f, 1.0f);
                        transformUserBitmap(flipMatrix);
                    } else if (showControls && isTouchInside(event, filterBounds)) {
                        // Request the filter action for the user photo
                        listener.onFilterRequested(getUserBitmap());
                    } else if (showControls && isTouchInside(event, adjustBounds)) {
                        // Request the adjust action for the user photo
                        listener.onAdjustRequested(getUserBitmap());
                    }

                    // A drag always starts, even after an icon press, using the matrix as it is
                    // now.
                    savedMatrix.set(stickerMatrix);
                    touchStart.set(event.getX(), event.getY());
                    touchMode = 1;
                    pinchPoints = null;
                    break;

                case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture, so after a pinch the remaining finger does
                // not drag until it is pressed again.
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 0;
                    pinchPoints = null;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A pinch starts only when the fingers are more than 10 pixels apart, which
                    // keeps the scale ratio away from a near-zero divisor. If they are closer,
                    // touchMode stays as it was.
                    initialSpread = pinchSpread(event);
                    if (initialSpread > 10.0f) {
                        savedMatrix.set(stickerMatrix);
                        computeMidpoint(pinchCenter, event);
                        touchMode = 2;
                    }
                    pinchPoints = new float[4];
                    pinchPoints[0] = event.getX(0);
                    pinchPoints[1] = event.getX(1);
                    pinchPoints[2] = event.getY(0);
                    pinchPoints[3] = event.getY(1);
                    // The start angle is recorded even when the pinch is refused, so rotation is
                    // measured from this moment.
                    initialAngle = rotationAngle(event);
                    break;
            }
        } else {
            // The matrix is restored from the snapshot and then moved by the total distance from
            // the press point. For example, a press at (100,100) and a move to (130,90) translate
            // by (30,-10).
            if (touchMode == 1) {
                // Handle translation
                stickerMatrix.set(savedMatrix);
                float translateX = event.getX() - touchStart.x;
                float translateY = event.getY() - touchStart.y;
                stickerMatrix.postTranslate(translateX, translateY);
            } else if (touchMode == 2) {
                // Handle scaling and rotation
                float spread = pinchSpread(event);
                if (spread > 10.0f) {
                    // Scale
                    stickerMatrix.set(savedMatrix);
                    // The scale is the current spread over the starting spread. A starting spread
                    // of 200 and a current spread of 300 give 1.5, applied about the pinch
                    // midpoint.
                    float scale = spread / initialSpread;
                    stickerMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
                }

                // If the spread has dropped to 10 or less, the matrix is not restored above, so
                // this rotation is added on top of the one from the previous move.
                if (pinchPoints != null && event.getPointerCount() == 2) {
                    // Rotate
                    float newAngle = rotationAngle(event);
                    float rotationDelta = newAngle - initialAngle;

                    float[] matrixValues = new float[9];
                    stickerMatrix.getValues(matrixValues);
                    float transX = matrixValues[Matrix.MTRANS_X];
                    float transY = matrixValues[Matrix.MTRANS_Y];
                    float scaleX = matrixValues[Matrix.MSCALE_X];

                    // The pivot is half the view size, scaled by the x scale and moved by the
                    // translation. A 1080x1920 view with scale 0.5 and translation (100,200) gives
                    // the pivot (370,680).
                    float centerX = (view.getWidth() / 2) * scaleX + transX;
                    float centerY = (view.getHeight() / 2) * scaleX + transY;

                    stickerMatrix.postRotate(rotationDelta, centerX, centerY);
                }
            }
        }

        // Update state
        matrixNeedsUpdate = false;
        showControls = true;

        // Refresh view
        invalidate();
        return true;
    }

    /**
     * Both callbacks receive the result of getUserBitmap, which can be null.
     */
    public interface StickerActionListener {
        void onFilterRequested(Bitmap bitmap);

        void onAdjustRequested(Bitmap bitmap);
    }
}
