/*
 * Robolectric tests of CutOutActivity that edit a two-tone photo by touch and read back the
 * displayed bitmap. launch writes the photo to a temporary PNG, starts the activity on its file
 * URI with the caller's extras, waits for the progress bar to go and sets the offset seek bar to
 * 0. drag turns bitmap pixel positions into view touches through the current pan and zoom, and
 * shown returns the bitmap the drawing view shows. The tests cover erase, undo, redo and restore
 * strokes, the undo path back to the unsegmented photo, the target tap, and what Done starts next
 * from each entry point.
 */
package com.belbetec.valentine.valentinecutcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.belbetec.valentine.TestSupport;
import com.belbetec.valentine.ValentineFrameApplication;
import com.belbetec.valentine.fragment.ValentineTemplateActivity;
import com.belbetec.valentine.valentinecutcut.cutout.CutOutActivity;
import com.belbetec.valentine.valentinecutcut.cutout.TouchImageView;
import com.skyphotoeditor.valentinedayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A 120x160 photo: green top half, blue bottom half; the cut-out screen edits it by touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutOutActivityTest {
    /**
     * Opaque colours with one channel at 0xC0, compared exactly against displayed pixels.
     */
    private static final int GREEN = 0xFF00C000;
    private static final int BLUE = 0xFF0000C0;

    private CutOutActivity launch(Intent intent) throws Exception {
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BLUE);
        // Rows 0 to 79 become green; rows 80 to 159 stay blue.
        for (int y = 0; y < 80; y++) for (int x = 0; x < 120; x++) photo.setPixel(x, y, GREEN);
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setClass keeps any extras the caller put on the intent; the photo arrives as imageUri.
        intent.setClass(RuntimeEnvironment.getApplication(), CutOutActivity.class).putExtra("imageUri", Uri.fromFile(file));
        CutOutActivity activity = Robolectric.buildActivity(CutOutActivity.class, intent).setup().get();
        // Loaded, and the segmentation (the stand-in's foreground is the photo) has come back.
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        ((SeekBar) activity.findViewById(R.id.offsetSeekBar)).setProgress(0);
        return activity;
    }

    private static Bitmap shown(CutOutActivity activity) {
        // Assumes the view's drawable is a BitmapDrawable; the cast fails otherwise.
        return ((BitmapDrawable) ((TouchImageView) activity.findViewById(R.id.drawingImageView)).getDrawable()).getBitmap();
    }

    /** One finger from one bitmap pixel to another, through the view's pan and zoom. */
    private static void drag(CutOutActivity activity, int fromX, int toX, int y) {
        // Screen x is bitmap x × zoom + pan x; with zoom 2 and pan 10, pixel 20 maps to 50.
        TouchImageView view = activity.findViewById(R.id.drawingImageView);
        PointF t = view.getTransForm();
        float zoom = view.getCurrentZoom();
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX * zoom + t.x, y * zoom + t.y, 0));
        // Moves in steps of 10 pixels from fromX to toX, then lifts at toX; all events share one
        // timestamp.
        for (int x = fromX; x <= toX; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x * zoom + t.x, y * zoom + t.y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, toX * zoom + t.x, y * zoom + t.y, 0));
    }

    /**
     * A stroke along row 120, in the blue half, erases its middle pixel but not row 150, 30 rows
     * away; undo and redo swap that pixel back and forth.
     */
    @Test
    public void eraseUndoRedoAndRestoreAlongTheStroke() throws Exception {
        CutOutActivity activity = launch(new Intent());
        drag(activity, 20, 100, 120);
        assertEquals(0, Color.alpha(shown(activity).getPixel(60, 120)));
        assertEquals(BLUE, shown(activity).getPixel(60, 150));

        activity.findViewById(R.id.undoBtn).performClick();
        assertEquals(BLUE, shown(activity).getPixel(60, 120));
        activity.findViewById(R.id.redoBtn).performClick();
        assertEquals(0, Color.alpha(shown(activity).getPixel(60, 120)));

        // Restore mode paints the photo back along the same stroke; the erase button then only
        // switches mode and leaves the pixel blue.
        activity.findViewById(R.id.restoreBtn).performClick();
        drag(activity, 20, 100, 120);
        activity.findViewById(R.id.eraseBtn).performClick();
        assertEquals(BLUE, shown(activity).getPixel(60, 120));
    }

    @Test
    public void undoingBackToTheUnsegmentedPhotoStaysThereWhenANewStrokeIsUndone() throws Exception {
        CutOutActivity activity = launch(new Intent());
        View undo = activity.findViewById(R.id.undoBtn);
        // Eleven strokes: the first is then part of the segmented cut-out itself.
        drag(activity, 20, 100, 120);
        for (int i = 0; i < 10; i++) drag(activity, 20, 100, 20);
        // Eleven undos reach the photo before segmentation, with row 120 blue again.
        for (int i = 0; i < 11; i++) undo.performClick();
        assertEquals(BLUE, shown(activity).getPixel(60, 120));

        // A new stroke on row 40, then undone, leaves both rows as they are in the photo.
        drag(activity, 20, 100, 40);
        undo.performClick();
        assertEquals(BLUE, shown(activity).getPixel(60, 120));
        assertEquals(GREEN, shown(activity).getPixel(60, 40));
        // The new stroke ended the way back to the cut-out: redo brings back only the stroke.
        View redo = activity.findViewById(R.id.redoBtn);
        // Two redos bring back only the row 40 stroke, and row 120 stays blue.
        redo.performClick();
        redo.performClick();
        assertEquals(BLUE, shown(activity).getPixel(60, 120));
        assertEquals(0, Color.alpha(shown(activity).getPixel(60, 40)));
    }

    @Test
    public void targetTapClearsTheColourRegionAndDoneHandsTheCutOutOn() throws Exception {
        CutOutActivity activity = launch(new Intent());
        activity.findViewById(R.id.targetAreaBtn).performClick();
        // A zero-length drag at (60, 40) is a tap inside the green region; the whole region
        // clears, from (0, 0) to (119, 79), while row 80 stays blue.
        drag(activity, 60, 60, 40);
        assertTrue(TestSupport.idleUntil(() -> Color.alpha(shown(activity).getPixel(0, 0)) == 0));
        assertEquals(0, Color.alpha(shown(activity).getPixel(119, 79)));
        assertEquals(BLUE, shown(activity).getPixel(0, 80));

        activity.findViewById(R.id.shareBtn).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(CutOutBlend.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Trimmed to what is left: the blue half.
        Bitmap cutOut = ValentineFrameApplication.getInstance().getBitmap("CutCut");
        // 120×80 with blue at its origin: the transparent green rows were trimmed away.
        assertEquals(120 + "x" + 80, cutOut.getWidth() + "x" + cutOut.getHeight());
        assertEquals(BLUE, cutOut.getPixel(0, 0));

        // From the templates tab the template screen follows, with the template's file and lock.
        CutOutActivity fromTemplate = launch(new Intent().putExtra("isFromTemplate", true)
                .putExtra("filePath", "/templates/t1").putExtra("isads", 1L));
        // The template extras lead on to the template screen, with filePath and isads passed
        // through unchanged.
        fromTemplate.findViewById(R.id.shareBtn).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(fromTemplate).peekNextStartedActivity() != null));
        Intent next = shadowOf(fromTemplate).getNextStartedActivity();
        assertEquals(ValentineTemplateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/templates/t1", next.getStringExtra("filePath"));
        assertEquals(1L, next.getLongExtra("isads", 0));
    }
}
