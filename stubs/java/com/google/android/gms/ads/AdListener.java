/*
 * Stand-in for the mobile ads SDK's ad listener (com.google.android.gms.ads), which is not
 * rebuilt here. Only the members the app calls; every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    /** Called when an interstitial is closed. */
    public void c() {
    }

    public void d() {
    }
}
