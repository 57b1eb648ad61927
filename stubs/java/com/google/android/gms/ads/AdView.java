/*
 * Stand-in for the mobile ads SDK's banner view (com.google.android.gms.ads), which is not rebuilt
 * here. Inflatable from layouts; loadAd shows a plain placeholder banner instead of a fetched ad,
 * so a screen shows whether ads are on. Empty until loadAd is called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        setText("Ad banner");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 213, 79));
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
    }
}
