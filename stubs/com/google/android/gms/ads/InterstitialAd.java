package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google's ads SDK (not rebuilt here): the interstitial never loads, so it is never
 * shown.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Always false here, unlike the SDK once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
