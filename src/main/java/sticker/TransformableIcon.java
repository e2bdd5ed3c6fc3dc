package sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * A control icon drawn at a corner of a sticker: the drawable at its intrinsic size, placed by
 * its own matrix, over a disc of the given paint centred on (x, y).
 */
public class TransformableIcon {
    private final Drawable drawable;
    private final Matrix matrix = new Matrix();
    private float x;
    private float y;

    public TransformableIcon(Drawable drawable) {
        this.drawable = drawable;
        // Bounds are set once from the intrinsic size, so the drawable is drawn at the origin and
        // only the matrix places it.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void draw(Canvas canvas, Paint paint) {
        // The radius is half the larger side: a 48 by 40 icon gets a disc of radius 24. The disc
        // is drawn before the matrix is applied, so it stays at (x, y).
        canvas.drawCircle(x, y, Math.max(getWidth(), getHeight()) / 2f, paint);
        canvas.save();
        canvas.concat(matrix);
        drawable.draw(canvas);
        canvas.restore();
    }
}
