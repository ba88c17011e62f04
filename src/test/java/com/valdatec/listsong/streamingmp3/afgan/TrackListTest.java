/*
 * Builds MainActivity over tracks written directly into DatabaseHandler, then checks the rows it
 * shows, the no-items view, the offline toast, the intent that a row tap starts, pull to refresh,
 * and loading past one page.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackListTest {

    @Before
    public void setUp() {
        // Static values outlive a test in the same JVM, so both are reset so that tap counts start
        // fresh.
        RecyclerViewAdapter.num = 1;
        MainActivity.ad_count = 0;
    }

    private static void store(int from, int to) {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        for (int i = from; i <= to; i++) {
            // For i = 2 this stores id 2, "Track 02", "words 2" and ".../upload/Track 2.mp3"; the
            // zero padding keeps names sortable.
            db.insertTrack(i, String.format("Track %02d", i), "words " + i, "http://h/channel/upload/Track " + i + ".mp3");
        }
    }

    private static MainActivity openList() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void listShowsTheStoredTracksByName() {
        store(1, 3);
        MainActivity main = openList();
        // The rows run oldest first, although DatabaseHandler.getAllTracks returns newest first.
        assertEquals(Arrays.asList("Track 01", "Track 02", "Track 03"), Host.rows(main));
        assertEquals(View.GONE, main.findViewById(R.id.no_items).getVisibility());
    }

    @Test
    public void emptyStoreShowsNoItemsAndOfflineAToast() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = openList();
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_items).getVisibility());
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyTapOpensThePlayerOnThatRowSinceNoAdLoads() {
        store(1, 3);
        MainActivity main = openList();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Show_ad_after_clicks + 1 taps reach the count at which an ad would be due, yet no ad
        // loads here, so every tap must still open the player.
        for (int tap = 1; tap <= Config.Show_ad_after_clicks + 1; tap++) {
            // Row index 1 holds Track 02, so the expected SELECT is 1 and TRACKID is 2.
            list.getChildAt(1).findViewById(R.id.layoutprev).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(1, intent.getIntExtra("SELECT", -1));
            assertEquals(2, intent.getIntExtra("TRACKID", -1));
            assertEquals("words 2", intent.getStringExtra("LYRICS"));
            assertEquals("none", intent.getStringExtra("NOTI"));
            assertEquals("Track 02", PreviewActivity.trackListArraySend.get(1).getTrackName());
        }
        // ad_count rises once per tap even though no ad is shown.
        assertEquals(Config.Show_ad_after_clicks + 1, MainActivity.ad_count);
    }

    private static void pull(MainActivity main) {
        View swipe = main.findViewById(R.id.swipeRefreshLayout);
        // A drag from y=20 to y=400, far past the touch slop, sent straight to the refresh layout;
        // the 3 s idle lets the reload finish.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void pullToRefreshShowsTheReloadedRowsOnceEvenAfterAnEmptyStart() {
        MainActivity main = openList();
        // Stored after the list opened empty, so only the pull can bring these rows in.
        store(1, 2);
        pull(main);
        assertEquals(Arrays.asList("Track 01", "Track 02"), Host.rows(main));
        assertEquals(View.GONE, main.findViewById(R.id.no_items).getVisibility());
        store(3, 3);
        pull(main);
        // The second pull shows each track once, with no rows from the first load repeated.
        assertEquals(Arrays.asList("Track 01", "Track 02", "Track 03"), Host.rows(main));
    }

    @Test
    public void scrollingBringsInRowsPastOnePage() {
        // One track more than a page, so the last track appears only after the list loads its next
        // page.
        store(1, Config.Items_Per_Load + 1);
        MainActivity main = openList();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        for (int i = 0; i < 3; i++) {
            // Selecting the last row three times, with idling in between, gives the scroll
            // handling room to load and show more rows.
            list.setSelection(list.getCount() - 1);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        List<String> rows = Host.rows(main);
        assertEquals(String.format("Track %02d", Config.Items_Per_Load + 1), rows.get(rows.size() - 1));
    }
}
