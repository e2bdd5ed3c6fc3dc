/*
 * Composites a user photo, a base bitmap and up to two blended overlay bitmaps, and lets
 * one-finger drags and two-finger pinches and twists move whichever layer is selected. Each
 * layer's placement is a Matrix keyed by layer index (0 user photo, 1 first overlay, 2 second
 * overlay). onTouch rewrites the selected layer's matrix and onDraw reads all of them. Each
 * gesture restarts from a snapshot in savedMatrices, taken when the first or second finger goes
 * down, so movement is measured from the start of the gesture rather than added up event by event.
 * The listener hears of the first finger down and the last finger up.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.belbetec.valentine.photoeditor.PhotoEditorActivity;

import java.util.HashMap;

public class OverlayImageView extends View implements View.OnTouchListener {

    /**
     * Layer index to current placement; onTouch and onDraw call get() without null checks, so the
     * selected index and each drawn overlay's index must already have an entry here.
     */
    private final HashMap<Integer, Matrix> matrices = new HashMap<>();
    /**
     * Snapshot of each layer's matrix at gesture start; MOVE events reset the live matrix to it
     * before applying the new offset or scale.
     */
    private final HashMap<Integer, Matrix> savedMatrices = new HashMap<>();

    private Bitmap baseBitmap;
    private Bitmap userBitmap;
    private Bitmap firstOverlay;
    private Bitmap secondOverlay;

    private Context context;
    private OverlayListener listener;

    /**
     * 0 is idle, 1 is a one-finger drag, 2 is a two-finger pinch, entered only when the fingers
     * start more than 10 px apart.
     */
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float startDistance = 1f;
    private float startAngle = 0f;

    private PorterDuffXfermode firstBlendMode;
    /**
     * Opacity values are read as percentages in onDraw and mapped there to a 0 to 255 alpha.
     */
    private int firstOpacity;
    private PorterDuffXfermode secondBlendMode;
    private int secondOpacity;

    /**
     * Finger positions captured at second-finger down; only whether it is non-null is read, as the
     * gate for rotation.
     */
    private float[] pointerCoords = null;

    /**
     * Which matrix gestures edit; changed through setIsForUserImageSelected.
     */
    private int selectedIndex = 0;

    private final Paint secondPaint;
    private final Paint firstPaint;
    /**
     * Transparent bitmap the size of the base, drawn first in onDraw and used as the target size
     * when center-cropping overlays.
     */
    private final Bitmap canvasBitmap;

    public OverlayImageView(Context context, Bitmap base, Bitmap user, OverlayListener listener) {
        super(context);
        // Software layer, so the Paint Xfermodes set for the overlays are applied in software
        // drawing.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        baseBitmap = base;
        userBitmap = user;
        this.context = context;
        this.listener = listener;

        // Without a user photo, index 0 gets an identity matrix that onDraw never uses, because
        // only the user photo is drawn through it.
        if (userBitmap != null) {
            Matrix m = computeFitMatrix(baseBitmap, userBitmap);
            matrices.put(0, m);
        } else {
            matrices.put(0, new Matrix());
        }
        savedMatrices.put(0, new Matrix());

        secondPaint = new Paint();
        firstPaint = new Paint();

        // base must be non-null here; its size fixes canvasBitmap and so the crop target for every
        // overlay set later.
        canvasBitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);

        setOnTouchListener(this);
    }

    /**
     * Reads pointers 0 and 1, as do the two helpers below, so each needs an event with at least
     * two pointers.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    /**
     * Angle in degrees, between -180 and 180, of the line from pointer 1 to pointer 0; onTouch
     * subtracts the start angle to get the turn.
     */
    private float computeAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private float computeDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Replaces overlay 1 and resets its placement to a center crop of the canvas, discarding
     * earlier moves of that layer.
     */
    public void setFirstOverlay(Bitmap bitmap, int opacity, PorterDuffXfermode blendMode) {
        Matrix m = computeCenterCropMatrix(bitmap);
        matrices.put(1, m);
        savedMatrices.put(1, new Matrix());
        firstOverlay = bitmap;
        firstOpacity = opacity;
        firstBlendMode = blendMode;
        invalidate();
    }

    public void setFirstBlendMode(PorterDuffXfermode blendMode) {
        firstBlendMode = blendMode;
        invalidate();
    }

    public void setFirstOpacity(int opacity) {
        firstOpacity = opacity;
        invalidate();
    }

    /**
     * Same as setFirstOverlay, for index 2.
     */
    public void setSecondOverlay(Bitmap bitmap, int opacity, PorterDuffXfermode blendMode) {
        Matrix m = computeCenterCropMatrix(bitmap);
        matrices.put(2, m);
        savedMatrices.put(2, new Matrix());
        secondOverlay = bitmap;
        secondOpacity = opacity;
        secondBlendMode = blendMode;
        invalidate();
    }

    public void setSecondBlendMode(PorterDuffXfermode blendMode) {
        secondBlendMode = blendMode;
        invalidate();
    }

    public void setSecondOpacity(int opacity) {
        secondOpacity = opacity;
        invalidate();
    }

    /**
     * Mirrors the pixels of the user photo if one exists, else of the base, by copying through a
     * -1 x scale; the layer matrix is unchanged, so the mirrored image keeps its placement.
     */
    public void flipHorizontal() {
        Matrix transform = new Matrix();
        transform.preScale(-1,1);
        if (userBitmap != null) {
            userBitmap = Bitmap.createBitmap(userBitmap, 0, 0, userBitmap.getWidth(),
                    userBitmap.getHeight(), transform, true);
        } else {
            baseBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(),
                    baseBitmap.getHeight(), transform, true);
        }
        invalidate();
    }

    /**
     * Fits the whole user photo inside the base and centres it. Example: base 1000x800 and photo
     * 500x500 give scale min(2, 1.6) = 1.6, so 800x800 translated by (100, 0). A null argument
     * yields identity.
     */
    public Matrix computeFitMatrix(Bitmap base, Bitmap user) {
        Matrix matrix = new Matrix();
        if (base != null && user != null) {
            int userWidth = user.getWidth();
            int userHeight = user.getHeight();
            int baseWidth = base.getWidth();
            int baseHeight = base.getHeight();
            float scale = Math.min(baseWidth / (float)userWidth, baseHeight / (float)userHeight);
            matrix.setScale(scale, scale);
            matrix.postTranslate((baseWidth - scale * userWidth) / 2f, (baseHeight - scale * userHeight) / 2f);
        }
        return matrix;
    }

    /**
     * Places an overlay against canvasBitmap. Larger than the canvas both ways: no scaling, only
     * centring. Else if the canvas is taller, or wider, than the overlay: scaled by the larger
     * ratio so it covers the canvas, then centred. Any other case: unscaled at the origin. Offsets
     * are truncated to int. Example: canvas 1000x800 and overlay 500x500 give scale max(2, 1.6) =
     * 2, so 1000x1000 at (0, -100).
     */
    public Matrix computeCenterCropMatrix(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        if (bitmap != null && canvasBitmap != null) {
            float imgWidth = bitmap.getWidth();
            float imgHeight = bitmap.getHeight();
            float viewWidth = canvasBitmap.getWidth();
            float viewHeight = canvasBitmap.getHeight();
            float scaleX = viewWidth / imgWidth;
            float scaleY = viewHeight / imgHeight;
            float scale = Math.max(scaleX, scaleY);
            int left = 0;
            int top = 0;
            if (imgWidth > viewWidth && imgHeight > viewHeight) {
                left = (int) ((viewWidth - imgWidth) / 2);
                top = (int) ((viewHeight - imgHeight) / 2);
            } else if (viewHeight > imgHeight) {
                matrix.postScale(scale, scale);
                left = (int) ((viewWidth - imgWidth * scale) / 2);
                top = (int) ((viewHeight - imgHeight * scale) / 2);
            } else if (viewWidth > imgWidth) {
                top = (int) ((viewHeight - imgHeight * scale) / 2);
                left = (int) ((viewWidth - imgWidth * scale) / 2);
                matrix.postScale(scale, scale);
            }
            matrix.postTranslate(left, top);
        }
        return matrix;
    }

    /**
     * Replaces the same layer flipHorizontal would touch; the index 0 matrix is kept, so a new
     * photo of another size reuses the old placement.
     */
    public void setUserBitmap(Bitmap bitmap) {
        if (userBitmap != null) {
            userBitmap = bitmap;
        } else {
            baseBitmap = bitmap;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The user photo is drawn beneath the base bitmap, so it shows only where the base is
        // transparent; the overlays then blend on top.
        canvas.drawBitmap(canvasBitmap, 0, 0, null);
        if (userBitmap != null) {
            canvas.drawBitmap(userBitmap, matrices.get(0), null);
        }
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        if (firstOverlay != null) {
            firstPaint.setXfermode(firstBlendMode);
            // Percent to alpha, for example 50 gives round(127.5) = 128 and 100 gives 255.
            firstPaint.setAlpha(Math.round((firstOpacity / 100f) * 255));
            canvas.drawBitmap(firstOverlay, matrices.get(1), firstPaint);
        }
        if (secondOverlay != null) {
            secondPaint.setXfermode(secondBlendMode);
            secondPaint.setAlpha(Math.round((secondOpacity / 100f) * 255));
            canvas.drawBitmap(secondOverlay, matrices.get(2), secondPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // One finger
            case MotionEvent.ACTION_DOWN:
                // Snapshot the selected layer so drag offsets apply to where it was at touch-down.
                savedMatrices.get(selectedIndex).set(matrices.get(selectedIndex));
                startPoint.set(event.getX(), event.getY());
                touchMode = 1;
                pointerCoords = null;
                if (context != null && context instanceof PhotoEditorActivity) {
                    PhotoEditorActivity editorActivity = (PhotoEditorActivity) context;
                    editorActivity.hideEditOutline();
                }
                // listener is called without a check, so it must be non-null.
                listener.onTouchDown();
                break;
            // Multi finger
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch mode starts only past 10 px apart, so a tiny start distance cannot make
                // the scale ratio huge; angle and coordinates are captured either way.
                startDistance = computeDistance(event);
                if (startDistance > 10F) {
                    savedMatrices.get(selectedIndex).set(matrices.get(selectedIndex));
                    computeMidpoint(midPoint, event);
                    touchMode = 2;
                }
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startAngle = computeAngle(event);
                break;
            // Up events
            case MotionEvent.ACTION_UP:
                listener.onTouchUp();
                touchMode = 0;
                pointerCoords = null;
                break;
            // Lifting one of several fingers ends the gesture; the finger still down does nothing
            // until the next down event.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    // Movement case
                    matrices.get(selectedIndex).set(savedMatrices.get(selectedIndex));
                    // Offset from the touch-down point: down at (100, 100) and now at (130, 90)
                    // moves the layer by (30, -10) from the snapshot.
                    float tx = event.getX() - startPoint.x;
                    float ty = event.getY() - startPoint.y;
                    matrices.get(selectedIndex).postTranslate(tx, ty);
                } else if (touchMode == 2) {
                    // Scale case
                    float newDist = computeDistance(event);
                    if (newDist > 10F) {
                        matrices.get(selectedIndex).set(savedMatrices.get(selectedIndex));
                        // Ratio to the start distance: 100 px grown to 150 px scales by 1.5 about
                        // the midpoint taken at second-finger down.
                        float scale = (newDist / startDistance);
                        matrices.get(selectedIndex).postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                    // Rotate case
                    if (pointerCoords != null && event.getPointerCount() == 2) {
                        // The turn since second-finger down is posted onto the matrix just rebuilt
                        // by the scale step; the pivot is the matrix translation plus half the
                        // view size times its x scale.
                        float newAngle = computeAngle(event);
                        float targetAngle = newAngle - startAngle;
                        float[] matrix = new float[9];
                        matrices.get(selectedIndex).getValues(matrix);
                        float translateX = matrix[Matrix.MTRANS_X];
                        float translateY = matrix[Matrix.MTRANS_Y];
                        float scaleX = matrix[Matrix.MSCALE_X];
                        float dx = ((view.getWidth() / 2) * scaleX);
                        float dy = ((view.getHeight() / 2) * scaleX);
                        matrices.get(selectedIndex).postRotate(targetAngle, translateX + dx, translateY + dy);
                    }
                }
                break;
        }

        // Redraws after every event and consumes it, so this view keeps receiving the rest of each
        // gesture.
        invalidate();
        return true;
    }

    /**
     * Selects the layer gestures edit, creating identity matrices for a new index so the get()
     * calls in onTouch find entries; a later setFirstOverlay or setSecondOverlay replaces them.
     */
    public void setIsForUserImageSelected(int index) {
        if (!matrices.containsKey(index)) {
            matrices.put(index, new Matrix());
            savedMatrices.put(index, new Matrix());
        }
        selectedIndex = index;
        invalidate();
    }

}
