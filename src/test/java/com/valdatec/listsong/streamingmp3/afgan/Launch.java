/*
 * Asserts nothing. It serves the track folder, finds the launcher activity through the package
 * manager, runs it until it starts the next activity, then builds that activity and prints its row
 * names and any new toast, stopping the server at the end.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Starts the app in Robolectric as its launcher does, over the music server stand-in serving
 * stubs/tracks (or -Dtracks=DIR), and prints what the track list shows.
 * Run: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        HttpServer server = Host.serve(new File(System.getProperty("tracks", "stubs/tracks")));
        try {
            // The entry activity is read from the manifest's launcher entry rather than named
            // here.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
            Intent next = Host.awaitStartedActivity(splash);
            // Prints a toast left by the splash before the list is built.
            printToast();
            Activity list = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("The list shows:");
            for (String name : Host.rows(list)) {
                System.out.println("  " + name);
            }
            printToast();
        } finally {
            // Runs even when a step throws, with no grace delay, so the loopback port is released.
            server.stop(0);
        }
    }

    /**
     * Number of toasts already printed; it persists across calls, so each call prints only the
     * latest toast, and only when the count has grown.
     */
    private static int toasts;

    private static void printToast() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
