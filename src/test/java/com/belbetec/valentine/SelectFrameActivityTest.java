/*
 * Robolectric tests of SelectFrameActivity's frame list, which reads its frames from the JSON file
 * named by the "firebase.database.file" system property. writeFrames builds that file with twenty
 * entries whose URLs point at a local TestSupport.Server, and forgetTree clears the property after
 * each test. The tests check paging, newest-first order, the editor intent a tap starts, a tap
 * ignored while the list is stale, the retry message on a failed first load, and retrying once the
 * network is back.
 */
package com.belbetec.valentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetec.valentine.photoeditor.PhotoEditorActivity;
import com.skyphotoeditor.valentinedayphotoframes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SelectFrameActivityTest {

    /**
     * Runs after every test so a later test never reads a temporary file left over from an earlier
     * one.
     */
    @After
    public void forgetTree() {
        System.clearProperty("firebase.database.file");
    }

    /** Writes 20 frames, keys f01..f20, into the database file; their URLs point at the server. */
    private static void writeFrames(TestSupport.Server server) throws Exception {
        StringBuilder frames = new StringBuilder();
        for (int i = 1; i <= 20; i++) frames.append(String.format(",\"f%02d\":\"%s\"", i, server.url("/f" + i + ".png")));
        File tree = File.createTempFile("database", ".json");
        tree.deleteOnExit();
        // The result is one object under AppUtils.frameDirName that maps every key to its URL.
        Files.write(tree.toPath(), ("{\"" + AppUtils.frameDirName + "\":{" + frames.substring(1) + "}}").getBytes());
        System.setProperty("firebase.database.file", tree.getPath());
    }

    @Test
    public void framesPageNewestFirstAndATapOpensTheEditor() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            writeFrames(server);
            SelectFrameActivity activity = Robolectric.buildActivity(SelectFrameActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.mRecycleview);
            assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null));
            // The first page holds only 14 of the 20 frames.
            assertEquals(14, list.getAdapter().getItemCount());

            // Scrolling to the last loaded item, position 13, makes the list fetch the next page,
            // which brings the count to 20.
            list.scrollToPosition(13);
            assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 20));
            list.scrollToPosition(15);
            assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(15) != null));
            // With the newest first, position p holds frame f(20 - p), so position 15 is frame 5.
            list.findViewHolderForAdapterPosition(15).itemView.performClick();

            // getNextStartedActivity hands over the intent the click started, and the assertions
            // below check its target and extras.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PhotoEditorActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(server.url("/f5.png"), started.getStringExtra("frameUri"));
            assertTrue(started.getBooleanExtra("isFromFrame", false));
        }
    }

    @Test
    public void aTapBetweenAPageAppendAndTheRelayoutIsIgnored() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            writeFrames(server);
            SelectFrameActivity activity = Robolectric.buildActivity(SelectFrameActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.mRecycleview);
            assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
            // The view is taken before the adapter change, as a user could still see and tap it.
            View item = list.findViewHolderForAdapterPosition(0).itemView;
            // what an appended page does; the tap comes before the next layout
            list.getAdapter().notifyDataSetChanged();
            item.performClick();
            // No intent means the click was dropped rather than opening the wrong frame.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void aRefusedFirstPageShowsRetry() {
        // The file does not exist, so the first page request fails.
        System.setProperty("firebase.database.file", new File("target/no-such-database.json").getAbsolutePath());
        SelectFrameActivity activity = Robolectric.buildActivity(SelectFrameActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> activity.findViewById(R.id.lldisplaymessage).getVisibility() == View.VISIBLE));
        // Once the failure shows the retry message, the progress indicator must be gone.
        assertEquals(View.GONE, activity.findViewById(R.id.mainprogress).getVisibility());
    }

    @Test
    public void offlineShowsRetryWhichLoadsOnceOnline() throws Exception {
        try (TestSupport.Server server = new TestSupport.Server()) {
            writeFrames(server);
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current network info is kept so it can be put back before the retry.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            SelectFrameActivity activity = Robolectric.buildActivity(SelectFrameActivity.class).setup().get();
            // This is checked straight after setup with no looper idling, so the activity checks
            // the connection while it is being set up.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.lldisplaymessage).getVisibility());

            shadowOf(connectivity).setActiveNetworkInfo(online);
            // The network is restored before the click, so the retry's new request can succeed.
            activity.findViewById(R.id.buttonretry).performClick();
            RecyclerView list = activity.findViewById(R.id.mRecycleview);
            // A successful retry loads the first page of 14 and hides the message again.
            assertTrue(TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 14));
            assertEquals(View.GONE, activity.findViewById(R.id.lldisplaymessage).getVisibility());
        }
    }
}
