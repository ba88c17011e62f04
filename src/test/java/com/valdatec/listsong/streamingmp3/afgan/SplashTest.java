package com.valdatec.listsong.streamingmp3.afgan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Robolectric gives each test a fresh application, so the store and preferences start empty.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Runs the splash to its end and checks that it opened the list. */
    private ActivitySplash runSplash() throws InterruptedException {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Intent next = Host.awaitStartedActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return splash;
    }

    @Test
    public void downloadFillsTheStoreAndOpensTheList() throws Exception {
        HttpServer server = Host.serve(new File("stubs/tracks"));
        try {
            runSplash();
        } finally {
            server.stop(0);
        }
        // The store now holds the three served tracks.
        List<ItemListTrack> tracks = new DatabaseHandler(app).getAllTracks();
        assertEquals(3, tracks.size());
        ItemListTrack live = tracks.get(2);
        assertEquals("Kabul Nights - Live", live.getTrackName());
        // A track URL is SERVER_URL, then upload/, then the file name with its spaces left as they
        // are.
        assertEquals(Config.SERVER_URL + "upload/Kabul Nights - Live.mp3", live.getTrackUrl());
        assertEquals("First line of the song\nSecond line\nLast line\n", live.getTrackLyrics());
        assertEquals("", tracks.get(0).getTrackLyrics());
        // A successful download shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void offlineShowsTheToastOverTheSavedColour() throws Exception {
        // Saved before the splash starts; the background must take this colour even when offline.
        app.getSharedPreferences("Appprefs", 0).edit().putString("color_value", "#336699").commit();
        // No active network makes Utils.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivitySplash splash = runSplash();
        ColorDrawable background = (ColorDrawable) splash.findViewById(R.id.splashlayout).getBackground();
        assertEquals(Color.parseColor("#336699"), background.getColor());
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadShowsTheToastAndEmptiesTheStore() throws Exception {
        new DatabaseHandler(app).insertTrack(1, "Old", "", "http://h/old.mp3");
        // Starting and stopping at once leaves SERVER_URL pointing at a closed port, so the
        // download fails.
        Host.serve(new File("stubs/tracks")).stop(0);
        runSplash();
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The failed download leaves the store empty, so the row saved before the run is gone.
        assertEquals(0, new DatabaseHandler(app).getAllTracksCount());
    }
}
