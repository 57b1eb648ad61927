/*
 * Stand-in for the mobile ads SDK's ad request (com.google.android.gms.ads), which is not
 * rebuilt here. It carries nothing: no ad is fetched from any network.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
