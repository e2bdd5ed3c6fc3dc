/*
 * Checks three AppUtils helpers under Robolectric. The first is the day-change test on a stored
 * date string. The second is a gallery copy whose source file does not exist. The third checks
 * that the basic and the full blend-mode lists agree through the code map, which turns a basic
 * index into a full-list index.
 */
package com.belbetec.valentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.provider.MediaStore;

import com.belbetec.valentine.photoeditor.PhotoEditorActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void dayChangeNeedsAParsableEarlierDay() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        // Only the previous day, in the "dd MM yyyy" format, counts. The empty string, today's
        // date and a word all give false.
        assertFalse(AppUtils.hasOneDayPassed(context, ""));
        assertFalse(AppUtils.hasOneDayPassed(context, AppUtils.getCurrentDate()));
        assertTrue(AppUtils.hasOneDayPassed(context, new SimpleDateFormat("dd MM yyyy").format(yesterday.getTime())));
        assertFalse(AppUtils.hasOneDayPassed(context, "yesterday"));
    }

    @Test
    public void aCopyToTheGalleryThatFailsReturnsNoUri() {
        // Registers PhotoEditorActivityTest's MediaStoreProvider under the media authority so the
        // copy has a provider to reach. The source file is never created, so the copy fails.
        Robolectric.setupContentProvider(PhotoEditorActivityTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertNull(AppUtils.saveImageToGallery(activity, new File(activity.getCacheDir(), "missing.png")));
    }

    @Test
    public void basicBlendIndexPointsAtTheSameModeInTheFullList() {
        ArrayList<PorterDuffXfermode> basic = AppUtils.getBasicBlendModes();
        ArrayList<PorterDuffXfermode> full = AppUtils.getBlendModes();

        assertNull(basic.get(0));
        // Basic index 0 means no blend (null), and the code map must send it to a null entry of
        // the full list as well.
        assertNull(full.get(AppUtils.getCodeMap().get(0)));
        // Index 6 maps to 17, and the next line checks that entry 17 of the full list is ADD.
        assertEquals(17, (int) AppUtils.getCodeMap().get(6));
        assertEquals(mode(new PorterDuffXfermode(PorterDuff.Mode.ADD)), mode(full.get(17)));
        for (int i = 1; i < basic.size(); i++) {
            assertEquals(mode(basic.get(i)), mode(full.get(AppUtils.getCodeMap().get(i))));
        }
    }

    /**
     * Reads the mode from the private porterDuffMode field by reflection, so two xfermodes are
     * compared by mode rather than as objects.
     */
    private static int mode(PorterDuffXfermode xfermode) {
        return ReflectionHelpers.getField(xfermode, "porterDuffMode");
    }
}
