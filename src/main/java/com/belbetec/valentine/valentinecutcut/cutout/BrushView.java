package com.belbetec.valentine.valentinecutcut.cutout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws where the brush acts: offset px above the finger at (centerX, centerY). Mode 1 is the
 * brush circle of erase and restore, mode 2 the cross of the target area.
 */
public class BrushView extends View {
    public float offset;
    public float centerX;
    public float centerY;
    public float radius;
    private int mode = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.RED);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The brush acts offset px above the finger so the finger does not hide the spot. Sizes
        // are raw pixels, not dp.
        float y = centerY - offset;
        if (mode == 2) {
            // The cross is 60 px wide and tall.
            canvas.drawLine(centerX - 30, y, centerX + 30, y, paint);
            canvas.drawLine(centerX, y - 30, centerX, y + 30, paint);
        } else {
            canvas.drawCircle(centerX, y, radius, paint);
        }
        // A small circle marks the finger itself in every mode.
        canvas.drawCircle(centerX, centerY, 10, paint);
    }
}
