/*
 * Stand-in for the mobile ads SDK's full-screen interstitial (com.google.android.gms.ads), which
 * is not rebuilt here. No network: loadAd makes one ad ready at once; showing it uses it up and
 * reports it closed through the listener's c(), where the app loads the next one.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        ready = true;
    }

    /** Whether an ad is ready to show. */
    public boolean a() {
        return ready;
    }

    public void show() {
        b();
    }

    /** Shows the ready ad: it is used up and reported closed. */
    public void b() {
        if (!ready) {
            return;
        }
        ready = false;
        if (adListener != null) {
            adListener.c();
        }
    }
}
