/*
 * Tests of the editor's AdjustFragment and FilterFragment, each hosted by host() in a bare
 * AppCompatActivity and fed an 8 x 8 bitmap of (100, 60, 20). Their listeners write into the
 * one-slot arrays result and code. The assertions read the returned pixel and check that the
 * fragment removed itself from the container. drag moves a seek bar with a synthetic touch
 * gesture, and tapItem clicks a list row. Both helpers idle the main looper, so the posted work
 * has finished before the checks.
 */
package com.belbetec.valentine.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbetec.valentine.photoeditor.adjust.AdjustFragment;
import com.belbetec.valentine.photoeditor.filter.FilterFragment;
import com.skyphotoeditor.valentinedayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterAdjustTest {
    private final Bitmap source = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    /**
     * One-element arrays let the listener lambdas store values, because the lambdas may only
     * capture effectively final variables.
     */
    private final Bitmap[] result = new Bitmap[1];
    /**
     * The code starts at -1, so a callback that never arrives cannot pass as 0.
     */
    private final int[] code = {-1};
    private AppCompatActivity activity;
    private final int containerId = View.generateViewId();

    {
        // JUnit makes a new instance for each test, so every test gets a freshly filled source.
        source.eraseColor(Color.rgb(100, 60, 20));
    }

    /** Adds the fragment on the back stack of a container, as both editors do. */
    private View host(Fragment fragment) {
        // The activity is created only once, so a second host() call in the same test adds to the
        // same container.
        if (activity == null) {
            activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            FrameLayout container = new FrameLayout(activity);
            container.setId(containerId);
            activity.setContentView(container);
        }
        activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).addToBackStack("Transaction").commit();
        // The commit is asynchronous, and idling runs it so the fragment has a view to return.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    private void tapItem(View view, int recyclerId, int position) {
        RecyclerView list = view.findViewById(recyclerId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View seekBar, float dx) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at x 1000, and a move of ±10000 pins the thumb at one end whatever
        // the bar's width.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 1000 + dx, 10, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1000 + dx, 10, 0));
    }

    @Test
    public void adjustLevelsAndOkHandBackTheAdjustedBitmap() {
        View view = host(AdjustFragment.newInstance(bitmap -> result[0] = bitmap, source));
        drag(view.findViewById(R.id.adjustLevel), -10000);    // brightness up to +0.5
        tapItem(view, R.id.rvAdjustView, 2);                  // saturation, seek bar back at its middle
        drag(view.findViewById(R.id.adjustLevel), 10000);     // saturation down to 0
        view.findViewById(R.id.adjust_True_Btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int pixel = result[0].getPixel(4, 4);
        // Channels within 2 of each other mean the pixel is grey, the result of saturation at 0.
        assertEquals(Color.red(pixel), Color.green(pixel), 2);
        assertEquals(Color.green(pixel), Color.blue(pixel), 2);
        // Grey of (100, 60, 20) is 66; the brightness kept from before the switch lifts it to 193.
        assertEquals(193, Color.green(pixel), 3);
        // Pressing OK pops the fragment off the back stack and empties the container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(containerId));
    }

    @Test
    public void choosingAFilterHandsBackTheFilteredBitmapAndItsPremiumCode() {
        FilterFragment.FilterListener listener = (bitmap, premium) -> {
            result[0] = bitmap;
            code[0] = premium;
        };
        // Row 0 (Mono) is a free filter, so it reports code 0.
        tapItem(host(FilterFragment.newInstance(listener, source, false)), R.id.rvFilterView, 0); // Mono, free
        int pixel = result[0].getPixel(4, 4);
        assertEquals(0, code[0]);
        // Mono is grey, so red equals blue, and the result is darker than the source's red of 100.
        assertTrue(Color.red(pixel) == Color.blue(pixel) && Color.red(pixel) < 100);

        // The first fragment removed itself after its choice, so a new instance is hosted for the
        // second tap.
        tapItem(host(FilterFragment.newInstance(listener, source, false)), R.id.rvFilterView, 3); // Cool, premium
        assertEquals(1, code[0]);
        // Cool at row 3 is premium, so it reports code 1, and it lowers red from 100 to about 85.
        assertEquals(85, Color.red(result[0].getPixel(4, 4)), 1);
        assertNull(activity.getSupportFragmentManager().findFragmentById(containerId));
    }
}
