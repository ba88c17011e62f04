/*
 * Splash screen that tints its layout with a saved color, refreshes the local track table from the
 * server on a background task, and then opens MainActivity in both outcomes. onCreate creates the
 * DatabaseHandler before starting GettingData. doInBackground downloads the JSON track list and
 * rewrites the table through dropData, createTables and insertTrack, in that order. onPostExecute
 * runs on the UI thread, adds a no-connection toast when the result is false, and finishes the
 * splash so it is not left in the back stack.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {
    
    SharedPreferences settings;
    DatabaseHandler db;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        LinearLayout ll = findViewById(R.id.splashlayout);
        settings = getSharedPreferences("Appprefs", MODE_PRIVATE);
        // An empty string means no color was stored, so the layout keeps its default background.
        String colornow = settings.getString("color_value", "");
        if (!colornow.equals("")) {
            // setBackground exists only from API 16; older devices fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ll.setBackground(new ColorDrawable(Color.parseColor(colornow)));
            } else {
                ll.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colornow)));
            }
        }
        // Must be assigned before the task starts, because doInBackground writes through it.
        db = new DatabaseHandler(ActivitySplash.this);
        new GettingData().execute();
    }
    
    public class GettingData extends AsyncTask<String, Void, Boolean> {
        /**
         * Stays false when no network is available, so that case reaches onPostExecute as a
         * failure without any request being made.
         */
        boolean ok = false;
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected Boolean doInBackground(String... params) {
            if (Utils.isNetworkAvailable(ActivitySplash.this)) {
                String url = Config.SERVER_URL + "api.php?action=tracks";
                String finalResponse = Utils.GET(url);
                // The table is dropped and recreated before the response is checked, so an empty
                // response also leaves no tracks stored.
                db.dropData();
                db.createTables();
                if (!finalResponse.equals("")) {
                    try {
                        final JSONObject object = new JSONObject(finalResponse);
                        JSONArray postsObj = object.getJSONArray("tracks");
                        final int n = postsObj.length();
                        for (int i = 0; i < n; ++i) {
                            try {
                                final JSONObject menuObj = postsObj.getJSONObject(i);
                                
                                int id = menuObj.getInt("id");
                                String name = menuObj.getString("name");
                                String track = menuObj.getString("track");
                                // Stored file names become full URLs; for example, "a.mp3" turns
                                // into SERVER_URL + "upload/a.mp3".
                                track = Config.SERVER_URL + "upload/" + track;
                                // Only the exact "<br />" tag is removed; any other markup stays
                                // in the lyrics.
                                String lyrics = menuObj.getString("lyrics").replace("<br />","");
                                db.insertTrack(id, name,lyrics, track);
                            } catch (final Exception e) {
                                // stop at the first malformed entry
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // an unparsable response still counts as a finished download
                    }
                    // Any non-empty response reports success, even when parsing stopped partway
                    // and only some tracks were inserted.
                    ok = true;
                } else {
                    ok = false;
                }
            }
            return ok;
        }
        
        @Override
        protected void onPostExecute(Boolean success) {
            // Both branches open MainActivity with the same slide animation; only the failure
            // branch shows the toast first.
            if (success == false) {
                Toast.makeText(ActivitySplash.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                startActivity(new Intent(ActivitySplash.this, MainActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            } else {
                startActivity(new Intent(ActivitySplash.this, MainActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        }
    }
}
