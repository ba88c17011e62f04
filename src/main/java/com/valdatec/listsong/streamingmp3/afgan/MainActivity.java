/*
 * Screen whose onCreate only inflates activity_main; it also holds app-wide ad state in static
 * fields: a click counter and one interstitial that requestNewAd creates on its first call and
 * loads again on every call.
 */
package com.valdatec.listsong.streamingmp3.afgan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Hosts FragmentListTracks and the interstitial shown between list clicks.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * TrackListTest resets this to 0 and expects it to rise by one on each row tap.
     */
    public static int ad_count = 0;
    public static InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public static void requestNewAd(Context context) {
        if (interstitialAd == null) {
            // The ad is built once, with the first caller's context and unit ID, and is reused by
            // every later call.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.interstitialid));
        }
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
