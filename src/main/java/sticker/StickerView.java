/*
 * Draws one bitmap under a matrix that maps bitmap pixels to view pixels and edits that matrix
 * from touches. The first down sorts a gesture into delete, handle, drag or outside; later moves
 * rebuild the matrix from the copy saved at the gesture's start, so changes never pile up. The
 * matrix is first set by place once both the bitmap and the view size are known, whichever comes
 * last. The listener hears of selection, deletion, tap and release.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A bitmap laid over the editor canvas. A drag moves it; the handle at its lower right corner, or
 * two fingers, scale and rotate it; the handle at its upper left corner deletes it. Both handles
 * show only in edit mode. Touches outside the bitmap are not taken, so the views below get them.
 */
public class StickerView extends View {

    /**
     * Every callback is optional: each call site checks for a null listener first.
     */
    public interface OperationListener {
        void onDelete();

        void onSelected(StickerView sticker);

        void onTap(StickerView sticker);

        void onRelease(StickerView sticker);
    }

    /**
     * Gesture state, set on the first or second finger down and cleared to NONE on pointer up, up
     * or cancel.
     */
    private static final int NONE = 0, DRAG = 1, HANDLE = 2, PINCH = 3;

    private final Matrix matrix = new Matrix();
    private final Matrix startMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp, the drawn radius of both handle circles; touches count as hits within 1.5 times this,
     * 18 dp.
     */
    private final float handleRadius;
    /**
     * Drags shorter than this, in pixels, still count as a tap.
     */
    private final int touchSlop;
    private Bitmap bitmap;
    /**
     * Set once the first fit has run; after that nothing resets the matrix.
     */
    private boolean placed;
    private boolean inEdit = true;
    private OperationListener listener;
    private int mode = NONE;
    private boolean moved;
    /**
     * Start of the current gesture: the down point for a drag, or the pivot with the starting
     * distance and angle for scale and rotate.
     */
    private float downX, downY, pivotX, pivotY, startDistance, startAngle;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        deletePaint.setColor(Color.RED);
        handlePaint.setColor(Color.BLUE);
    }

    /** The first bitmap is fitted and centred; a later one keeps the current placement. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Fitting needs the view size; while it is still 0, onSizeChanged places the bitmap once
        // the view is laid out.
        if (!placed && getWidth() > 0) {
            place();
        }
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /** Lets go of the bitmap. It is not recycled: Glide's memory cache may hand it out again. */
    public void recycle() {
        bitmap = null;
        invalidate();
    }

    private void place() {
        // Fits the longer bitmap side into 60% of the shorter view side without enlarging, then
        // centres. E.g. view 1000x800, bitmap 2000x1000: 800 * 0.6 / 2000 = 0.24, giving 480x240
        // shifted to (260, 280).
        float scale = Math.min(1f, Math.min(getWidth(), getHeight()) * 0.6f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed && bitmap != null && w > 0) {
            place();
        }
    }

    /** The corners in view coordinates: upper left, upper right, lower right, lower left. */
    private float[] corners(Matrix m) {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        m.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = corners(matrix);
            // Four edges; the modulo wraps the last one, i = 6, back to corner 0 to close the
            // outline.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], linePaint);
            }
            // Delete sits on the upper left corner and scale-rotate on the lower right, the same
            // corners the touch code tests.
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        }
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean contains(float x, float y) {
        // Maps the touch back into bitmap pixels and checks 0..width and 0..height, which still
        // holds once the sticker is rotated.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    /** Records the start of a scale-and-rotate gesture about (px, py) for a finger at (x, y). */
    private void startTransform(float px, float py, float x, float y) {
        startMatrix.set(matrix);
        pivotX = px;
        pivotY = py;
        // At least 1 so a finger right on the pivot cannot make transform divide by zero.
        startDistance = Math.max(1f, (float) Math.hypot(x - px, y - py));
        startAngle = (float) Math.toDegrees(Math.atan2(y - py, x - px));
    }

    /**
     * Rebuilds from startMatrix, so each move sets the whole change since the start. E.g. begun
     * 100 px from the pivot at 0°, now 150 px at 90°: scale 1.5 and rotate 90°, both about the
     * pivot.
     */
    private void transform(float x, float y) {
        float scale = (float) Math.hypot(x - pivotX, y - pivotY) / startDistance;
        float angle = (float) Math.toDegrees(Math.atan2(y - pivotY, x - pivotX)) - startAngle;
        matrix.set(startMatrix);
        matrix.postScale(scale, scale, pivotX, pivotY);
        matrix.postRotate(angle, pivotX, pivotY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    protected boolean handleTouch(MotionEvent event) {
        // With no bitmap no touch is taken, so it goes on to the views below.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners(matrix);
                // Delete is tested before the scale handle and the body, and ends the down with no
                // onSelected and no gesture mode; without edit mode neither handle is tested.
                if (inEdit && near(x, y, c[0], c[1])) {
                    if (listener != null) {
                        listener.onDelete();
                    }
                    return true;
                }
                if (inEdit && near(x, y, c[4], c[5])) {
                    // The handle scales and turns the sticker about its centre, mapped into view
                    // coordinates.
                    float[] centre = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(centre);
                    startTransform(centre[0], centre[1], x, y);
                    mode = HANDLE;
                } else if (contains(x, y)) {
                    startMatrix.set(matrix);
                    downX = x;
                    downY = y;
                    moved = false;
                    mode = DRAG;
                } else {
                    // Returning false on the down means this view gets no more events of that
                    // gesture.
                    return false;
                }
                if (listener != null) {
                    listener.onSelected(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only when a gesture began on the sticker and this is the second finger; a third
                // finger changes nothing.
                if (mode != NONE && event.getPointerCount() == 2) {
                    // Two fingers turn about their midpoint; the second finger's offset from it
                    // gives scale and angle.
                    float midX = (event.getX(0) + event.getX(1)) / 2, midY = (event.getY(0) + event.getY(1)) / 2;
                    startTransform(midX, midY, event.getX(1), event.getY(1));
                    mode = PINCH;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Once past the slop it stays moved, even if the finger returns to the down
                    // point.
                    moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                    matrix.set(startMatrix);
                    // The whole offset from the down point is applied to the saved matrix, so
                    // small steps do not add up drift.
                    matrix.postTranslate(x - downX, y - downY);
                } else if (mode == HANDLE) {
                    transform(x, y);
                } else if (mode == PINCH && event.getPointerCount() >= 2) {
                    transform(event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the gesture: the finger left no longer moves the
                // sticker, and the final up reports no tap.
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // A tap is a drag that never left the slop; onRelease follows every up or
                    // cancel that reaches here.
                    if (mode == DRAG && !moved) {
                        listener.onTap(this);
                    }
                    listener.onRelease(this);
                }
                mode = NONE;
                break;
        }
        // Redraws after each handled event, whether or not anything changed.
        invalidate();
        return true;
    }
}
