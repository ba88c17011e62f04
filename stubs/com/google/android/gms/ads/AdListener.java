package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdListener (an ad service is not rebuilt here): no ad ever loads, so
 * nothing calls it.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
