/*
 * Two static network helpers: isNetworkAvailable asks the connectivity service for the active
 * network, and GET reads a URL's whole reply through HttpURLConnection and decodes it as UTF-8.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network, the result is false.
        return info != null && info.isConnected();
    }

    /**
     * Returns the body of the reply, or "" when the request fails.
     */
    public static String GET(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A status of 400 or above makes getInputStream throw, so such replies also end in the
            // catch.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                // Try-with-resources closes the stream first; disconnect then runs whether the
                // read succeeded or failed.
                connection.disconnect();
            }
        } catch (Exception e) {
            // A malformed URL, a refused connection and a cut read all give this same empty
            // string.
            return "";
        }
    }
}
