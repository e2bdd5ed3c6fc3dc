/*
 * Drives the home screen under Robolectric and plays the parts the system would. Helpers answer
 * the image picker with one fixed URI, return a finished crop, deny permission requests and drain
 * the started-activity queue. Remote config and database contents come from temporary JSON files
 * named by system properties, and templates come from TestSupport's local server. The properties
 * are cleared after every test. useP7Zip and storagePermissionGranted are static
 * ValentineFrameApplication fields, so a test that sets one resets it itself. Most tests open home
 * through launchHome, which grants notifications first. The denial test uses openHome so the
 * notification request appears.
 */
package com.belbetec.valentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.belbetec.valentine.valentinecutcut.cutout.CutOutActivity;
import com.belbetec.valentine.valentinephoto.ValentineBlendActivity;
import com.belbetec.valentine.valentinestickers.StickerMainCategory;
import com.google.firebase.messaging.RemoteMessage;
import com.skyphotoeditor.valentinedayphotoframes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.editor.fragments.AppPrefs;

/** The home screen as Splash opens it: its tabs, the rate prompt, the Create tiles, the templates grid; push messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The one image every picker request is answered with; tap checks the same URI is then handed
     * to the crop screen.
     */
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/1");

    @After
    public void clearData() {
        // Without this, one test's config or template data would reach the next test through the
        // shared system properties.
        System.clearProperty("firebase.remoteconfig.file");
        System.clearProperty("firebase.database.file");
    }

    @Test
    public void aSplashSentToTheBackgroundOpensHomeOnceWhenBack() {
        // Splash is paused right after setup and idled for 8 s, so its timer fires while it is in
        // the background.
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup().pause();
        idle(8);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        // Home starts only after the resume, and a second pause and resume starts nothing more, so
        // the hand-off happens once.
        assertEquals(HomePageActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        splash.pause().resume();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void tabTapsSwitchPagesAndHighlightTheTab() {
        HomePageActivity home = launchHome();
        ViewPager2 pager = home.findViewById(R.id.home_pager);
        home.findViewById(R.id.ll_create).performClick();
        idle(1);
        assertEquals(1, pager.getCurrentItem());
        // The accent colour that marks the active tab; each tab's text must take it after its tap.
        int accent = home.getResources().getColor(R.color.color_EC4267);
        assertEquals(accent, ((TextView) home.findViewById(R.id.txt_create)).getCurrentTextColor());
        home.findViewById(R.id.ll_template).performClick();
        idle(1);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(accent, ((TextView) home.findViewById(R.id.txt_template)).getCurrentTextColor());
    }

    @Test
    public void thirdLaunchShowsTheRateDialogAndABlankFeedbackIsRefused() throws Exception {
        // Turns on the custom rate dialog. The first two launches show no dialog and the third
        // does, so a count carried across home instances decides when it appears.
        useData("firebase.remoteconfig.file", "{\"com_skyphotoeditor_valentinedayphotoframes_rate_dialog_custom\": true}");
        launchHome();
        launchHome();
        assertNull(ShadowDialog.getLatestDialog());
        HomePageActivity home = launchHome();
        Dialog rate = ShadowDialog.getLatestDialog();
        LottieAnimationView animation = rate.findViewById(R.id.rate_animation);
        // Waits for the dialog's animation to load before rating.
        assertTrue(TestSupport.idleUntil(() -> animation.getComposition() != null));
        RatingBar stars = rate.findViewById(R.id.rate_bar);

        // A rating of 2 closes the rate dialog and opens the feedback dialog in its place.
        stars.setRating(2);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertFalse(rate.isShowing());
        EditText text = feedback.findViewById(R.id.txtfeedbacktext);
        text.setText("  ");
        // Whitespace-only feedback is refused: the dialog stays open and the field shows an error.
        feedback.findViewById(R.id.ll_submit).performClick();
        assertTrue(feedback.isShowing());
        assertNotNull(text.getError());

        text.setText("More hearts");
        feedback.findViewById(R.id.ll_submit).performClick();
        // Non-blank feedback starts a send intent whose text is exactly what was typed.
        Intent mail = lastStarted(home);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("More hearts", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void eachCreateTileStartsItsScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        HomePageActivity home = launchHome();
        // The Create tiles live on the second pager page, so that tab is opened first.
        home.findViewById(R.id.ll_create).performClick();
        idle(1);
        // Gallery and stickers start directly, the cut-out needs only a picked image, and blend,
        // photo frame and photo edit go through the picker and then the crop screen.
        assertEquals(GalleryActivity.class.getName(), tap(home, R.id.rl_mycreation, false));
        assertEquals(StickerMainCategory.class.getName(), tap(home, R.id.rl_sticker, false));
        assertEquals(CutOutActivity.class.getName(), pickAndAnswer(home, R.id.ll_cutcutblend));
        assertEquals(ValentineBlendActivity.class.getName(), tap(home, R.id.ll_blend, true));
        assertEquals(SelectFrameActivity.class.getName(), tap(home, R.id.ll_photoframe, true));
        assertEquals(PhotoEditorActivity.class.getName(), tap(home, R.id.rl_photoedit, true));
    }

    @Test
    public void onlyADeniedStorageRequestClosesHome() {
        // openHome does not grant notifications, so home's first request is for them.
        HomePageActivity home = openHome();
        ShadowActivity.PermissionsRequest notifications = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, notifications.requestedPermissions[0]);
        // Denying notifications leaves home open.
        deny(home, notifications);
        assertFalse(home.isFinishing());

        home.findViewById(R.id.ll_create).performClick();
        idle(1);
        home.findViewById(R.id.ll_photoframe).performClick();
        ShadowActivity.PermissionsRequest storage = shadowOf(home).getLastRequestedPermission();
        // The photo frame tile asks for storage with request code 1. Denying it clears the static
        // granted flag and finishes home.
        assertEquals(1, storage.requestCode);
        deny(home, storage);
        assertFalse(ValentineFrameApplication.storagePermissionGranted);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aTappedTemplateIsDownloadedAndOpensTheCutOutWithItsFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        try (TestSupport.Server server = new TestSupport.Server()) {
            // Each archive holds one entry, "<id>/config.json", containing "{}".
            server.files.put("/7.zip", zip("7/config.json"));
            server.files.put("/8.zip", zip("8/config.json"));
            // Two templates, ids 7 and 8, with isads 0 and 1, each pointing at its archive on the
            // local server.
            useData("firebase.database.file", "{\"ValentineTemplate\": {\"Valentine\": {"
                    + "\"a\": {\"id\": \"7\", \"url\": \"" + server.url("/7.zip") + "\", \"turl\": \"t7\", \"isads\": 0},"
                    + "\"b\": {\"id\": \"8\", \"url\": \"" + server.url("/8.zip") + "\", \"turl\": \"t8\", \"isads\": 1}}}}");
            TestSupport.bindDownloadService();
            HomePageActivity home = launchHome();
            RecyclerView grid = home.findViewById(R.id.rv_childview);
            assertEquals(2, grid.getAdapter().getItemCount());

            // The first cell may be either template, so the checks below accept 7 or 8 and tie
            // isads to the id found.
            grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).performClick();
            // The download and unpacking run in the background, so the test waits until the picker
            // request is queued.
            assertTrue(TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null));
            Intent cutOut = answerPick(home);
            assertEquals(CutOutActivity.class.getName(), cutOut.getComponent().getClassName());
            String folder = cutOut.getStringExtra("filePath");
            // The backreference requires the same id twice at the end, as in
            // ".../ValentineTemplate/7/7".
            assertTrue(folder, folder.matches(".*/ValentineTemplate/(7|8)/\\1"));
            assertTrue(new File(folder, "config.json").isFile());
            // isads arrives as a Long: 1 for template 8, 0 for template 7.
            assertEquals(folder.endsWith("8") ? 1L : 0L, cutOut.getSerializableExtra("isads"));
            assertTrue(cutOut.getBooleanExtra("isFromTemplate", false));
        }
    }

    @Test
    public void aTemplateThatCannotBeUnzippedClosesTheDialogAndAsksToTryAgain() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            // These bytes are not an archive, so unpacking fails whichever path is used.
            server.files.put("/7.zip", "not a zip".getBytes());
            useData("firebase.database.file", "{\"ValentineTemplate\": {\"Valentine\": {"
                    + "\"a\": {\"id\": \"7\", \"url\": \"" + server.url("/7.zip") + "\", \"turl\": \"t7\", \"isads\": 0}}}}");
            TestSupport.bindDownloadService();
            HomePageActivity home = launchHome();
            RecyclerView grid = home.findViewById(R.id.rv_childview);
            // unpacked with zip4j, then with 7-Zip
            for (boolean p7zip : new boolean[]{false, true}) {
                // Selects the unpacking path for this round. The finally block sets it back to
                // false so later tests use the default.
                ValentineFrameApplication.useP7Zip = p7zip;
                // Cleared each round so the toast checked below comes from this tap and not from
                // the previous one.
                ShadowToast.reset();
                grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivImage).performClick();
                Dialog progress = ShadowDialog.getLatestDialog();
                // The progress dialog must close on the failure, and the toast must ask the user
                // to try again.
                assertTrue(TestSupport.idleUntil(() -> !progress.isShowing()));
                assertEquals(home.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
            }
        } finally {
            ValentineFrameApplication.useP7Zip = false;
        }
    }

    @Test
    public void aPushMessagePostsANotificationThatOpensTheSplash() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle data = new Bundle();
        // A notification body key makes this a message with a notification part.
        data.putString("gcm.notification.body", "New frames are in");
        service.onMessageReceived(new RemoteMessage(data));

        Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(0);
        // The posted notification uses channel "1", carries the body as its text, and its tap
        // intent opens Splash.
        assertEquals("1", notification.getChannelId());
        assertEquals("New frames are in", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aDataOnlyPushMessagePostsNothing() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Bundle data = new Bundle();
        // Only a data key and no notification body, so nothing is posted.
        data.putString("frames", "new");
        service.onMessageReceived(new RemoteMessage(data));

        assertTrue(shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /** Opens the home screen as Splash does, after it has set up the preferences (notifications allowed before). */
    private static HomePageActivity launchHome() {
        // With notifications already granted, home does not stop at that request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return openHome();
    }

    private static HomePageActivity openHome() {
        // Both preference stores are initialised as Splash would before home is built. The 2 s
        // idle then lets home's startup work run.
        AppPreferences.init(RuntimeEnvironment.getApplication());
        AppPrefs.initPrefs(RuntimeEnvironment.getApplication());
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        idle(2);
        return home;
    }

    /** Taps a Create tile; a tile that crops gets a picked image and then a finished crop. */
    private static String tap(HomePageActivity home, int tile, boolean crops) {
        // A tile that does not crop just starts its screen, which is read from the started queue.
        if (!crops) {
            home.findViewById(tile).performClick();
            idle(1);
            return lastStarted(home).getComponent().getClassName();
        }
        pickAndAnswer(home, tile);
        // After the pick, a cropping tile starts PhotoCropActivity for a result with the picked
        // URI as "imageUri". Answering it OK with no data leads to the tile's screen.
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PhotoCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(PICKED, crop.intent.getParcelableExtra("imageUri"));
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);
        idle(1);
        return lastStarted(home).getComponent().getClassName();
    }

    private static String pickAndAnswer(HomePageActivity home, int tile) {
        home.findViewById(tile).performClick();
        idle(1);
        return answerPick(home).getComponent().getClassName();
    }

    /** Plays the system picker: answers its request with one image, and returns the last screen started. */
    private static Intent answerPick(HomePageActivity home) {
        // The request must be a content pick, and it is answered OK with PICKED as its data.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        idle(1);
        return lastStarted(home);
    }

    private static void deny(HomePageActivity home, ShadowActivity.PermissionsRequest request) {
        // Every permission in the request is marked denied and passed to home's callback with the
        // request's own code.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
    }

    /** The most recent start; the earlier ones are dropped. */
    private static Intent lastStarted(Activity activity) {
        // Keeps the intent this first call returns, then the loop drains the rest of the queue so
        // a later call sees none of these starts.
        Intent last = shadowOf(activity).getNextStartedActivity();
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return last;
    }

    private static void idle(int seconds) {
        // Runs the main looper tasks that fall due within the given number of seconds of its
        // clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void useData(String property, String json) throws Exception {
        // A temporary file deleted when the JVM exits. Its path goes into the system property that
        // the app reads the data from.
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes());
        System.setProperty(property, file.getPath());
    }

    private static byte[] zip(String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Builds an in-memory zip with the one named entry holding "{}".
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("{}".getBytes());
        }
        return bytes.toByteArray();
    }
}
