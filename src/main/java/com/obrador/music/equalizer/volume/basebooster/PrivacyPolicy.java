package com.obrador.music.equalizer.volume.basebooster;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the privacy policy page, the same one the main screen's privacy button opens.
 */
public class PrivacyPolicy extends Activity {
    static final String POLICY_URL = "https://apps.example/privacy-policy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(POLICY_URL);
    }
}
