/*
 * Checks pieces the screens rely on. AppPrefs must store a list of models and return it with its
 * element type. AppPreferences must read and write correctly when every call finds its static
 * prefs field null, which the test forces by reflection before each call. FileDownloader, with the
 * download service bound through TestSupport, must fetch a file byte for byte from TestSupport's
 * local server.
 */
package com.belbetec.valentine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.belbetec.valentine.photoeditor.model.BackgroundModel;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.editor.fragments.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void objectListStoredInPrefsComesBackWithItsType() {
        ValentineFrameApplication app = (ValentineFrameApplication) RuntimeEnvironment.getApplication();
        ArrayList<BackgroundModel> list = new ArrayList<>();
        BackgroundModel model = new BackgroundModel();
        model.setId("42");
        list.add(model);
        // each call is the first after a process start
        ReflectionHelpers.setStaticField(AppPrefs.class, "prefs", null);
        // The list is stored under "TEMPLATE". The field is cleared again before the read, so
        // getObject must open the preferences by itself too.
        AppPrefs.putObject(app, "TEMPLATE", list);

        ReflectionHelpers.setStaticField(AppPrefs.class, "prefs", null);
        // The element's id "42" coming back after the cast shows the runtime type survived the
        // round trip. A key that was never written gives null.
        ArrayList<BackgroundModel> back = (ArrayList<BackgroundModel>) AppPrefs.getObject(app, "TEMPLATE");
        assertEquals("42", back.get(0).getId());
        assertNull(AppPrefs.getObject(app, "missing"));
    }

    @Test
    public void appPreferencesReadAndWriteFromTheFirstCallOfAProcess() {
        Context app = RuntimeEnvironment.getApplication();
        // Written straight to the "appData" file with commit, which writes synchronously, so the
        // values are on disk before AppPreferences first reads them.
        app.getSharedPreferences("appData", Context.MODE_PRIVATE).edit()
                .putBoolean("rated", true).putInt("count", 2).putString("local", "fr").commit();
        String prefs = "prefs"; // each call below is the first after a process start
        ReflectionHelpers.setStaticField(AppPreferences.class, prefs, null);
        assertTrue(AppPreferences.getBoolean(app, "rated"));
        ReflectionHelpers.setStaticField(AppPreferences.class, prefs, null);
        assertEquals(2, AppPreferences.getInt(app, "count"));
        ReflectionHelpers.setStaticField(AppPreferences.class, prefs, null);
        assertEquals("fr", AppPreferences.getString(app, "local"));
        ReflectionHelpers.setStaticField(AppPreferences.class, prefs, null);
        // Each put also follows a reset. The two asserts then show that both writes landed where
        // the later reads look: count 3 and rated false.
        AppPreferences.putInt(app, "count", 3);
        ReflectionHelpers.setStaticField(AppPreferences.class, prefs, null);
        AppPreferences.putBoolean(app, "rated", false);
        assertEquals(3, AppPreferences.getInt(app, "count"));
        assertFalse(AppPreferences.getBoolean(app, "rated"));
    }

    @Test
    public void fileDownloaderWithTheAppStoreDownloadsAFile() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.files.put("/frame.png", new byte[]{1, 2, 3, 4, 5});
            // Binds the download service before the task starts, so FileDownloader has a service
            // to run it in.
            TestSupport.bindDownloadService();
            File target = new File(ValentineFrameApplication.getInstance().getCacheDir(), "frame.png");
            // Held in an array because the anonymous listener can only capture effectively final
            // locals but must still set the flag.
            boolean[] completed = {false};
            FileDownloader.getImpl().create(server.url("/frame.png")).setPath(target.getPath())
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void completed(BaseDownloadTask task) {
                            completed[0] = true;
                        }
                    }).start();

            // Waits on the main looper until completed() has run, then compares the saved file
            // with the five bytes served.
            assertTrue(TestSupport.idleUntil(() -> completed[0]));
            assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(target.toPath()));
        }
    }
}
