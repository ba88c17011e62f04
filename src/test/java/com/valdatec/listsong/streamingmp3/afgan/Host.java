package com.valdatec.listsong.streamingmp3.afgan;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import musicserver.MusicServer;

/**
 * What the device and the network do for the app in Robolectric: the music server stand-in on a
 * loopback port, the wait for work started on a background thread, and reading the list's rows.
 */
class Host {

    /** Serves dir through the music server stand-in and points Config.SERVER_URL at it. */
    static HttpServer serve(File dir) throws Exception {
        HttpServer server = MusicServer.start(dir, 0);
        // Port 0 lets the system pick a free port. SERVER_URL is static, so later requests in this
        // JVM go here, even after the server stops.
        Config.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/channel/";
        return server;
    }

    /** Runs the main looper until the activity starts another one, and returns its intent. */
    static Intent awaitStartedActivity(Activity activity) throws InterruptedException {
        // Waits at most 400 × 25 ms, about ten seconds. Work on a background thread does not
        // advance when the looper is idled.
        for (int i = 0; i < 400; i++) {
            shadowOf(getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no activity started");
    }

    /** The track names that the list's rows show, top to bottom. */
    static List<String> rows(Activity main) {
        shadowOf(getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        // Reads only the rows that are laid out, so rows scrolled out of view are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return names;
    }

    /**
     * Opens the player screen with the intent that the list starts it with, and does the
     * device's part: PlayerService is created, started with the intent that the screen starts
     * it with, and handed to the screen's bindService; its media plays for three minutes.
     */
    static PreviewActivity openPlayer(Intent intent) {
        // Every data source reports 180000 ms (three minutes) of media and a 100 ms preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 100));
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), service.onBind(null));
        ActivityController<PreviewActivity> player = Robolectric.buildActivity(PreviewActivity.class, intent).create();
        // Delivers the start that the screen's onCreate just sent, so the service has the selected
        // track before the screen starts and resumes.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        player.start().resume().visible();
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        return player.get();
    }
}
