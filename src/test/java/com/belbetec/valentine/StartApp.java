/*
 * The test drives the app's real start-up path. It lets Splash's timers run on the main looper and
 * follows the intent Splash starts into HomePageActivity. It then checks the tab fragments and
 * writes the drawn screen to a PNG.
 */
package com.belbetec.valentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.skyphotoeditor.valentinedayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * README's start command: launches the app as Android would (the launcher activity, its consent and
 * ad steps and its timers), then reports the screen reached and draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Eight seconds of looper time let the splash's timers and consent or ad callbacks run out
        // without the test waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());

        // The home screen is built from the intent Splash started, so any extras Splash set reach
        // it.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager2 pager = home.findViewById(R.id.home_pager);
        StringBuilder tabs = new StringBuilder();
        // The tab names are joined in the fragment manager's order, so the assertion also checks
        // that order.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            tabs.append(tabs.length() == 0 ? "" : ", ").append(tab.getClass().getSimpleName());
        }
        assertEquals("TemplateFragment, SelectImageFragment", tabs.toString());

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's size, which the @Config qualifiers fix at a 360 x 640
        // dp xhdpi screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels rather than recording calls.
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + home.getClass().getSimpleName() + " with tabs " + tabs
                + " (page " + pager.getCurrentItem() + " shown); screen drawn to " + png.getAbsolutePath());
    }
}
