/*
 * Startup screen that asks for the audio and storage permissions, shows a banner and interstitial
 * ads, and offers buttons to open the main screen, the store listing and the privacy policy, or to
 * buy the ad-free item. Whether ads show is decided by the boolean "value" in the "OkeShayO"
 * preferences, which defaults to true. The purchase path runs purchaseListener, then
 * queryPurchases and inventoryListener, which consumes the purchase, and then consumeListener,
 * which writes false to that flag. billingHelper is built at the end of onCreate and disposed in
 * onDestroy, and onActivityResult hands results to it.
 */
package com.obrador.music.equalizer.volume.basebooster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obrador.music.equalizer.volume.basebooster.billing.IabHelper;
import com.obrador.music.equalizer.volume.basebooster.billing.IabResult;
import com.obrador.music.equalizer.volume.basebooster.billing.Inventory;
import com.obrador.music.equalizer.volume.basebooster.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    // Permissions requested at startup
    private static final String[] PERMISSIONS = {
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Created at the end of onCreate and set to null in onDestroy; the purchase, query and
     * activity-result paths use it without a null check, so they assume a call between those two
     * points.
     */
    IabHelper billingHelper;
    InterstitialAd interstitialAd;
    Button noAdsButton, startButton, rateUsButton;
    private TextView privacyTextView;

    /**
     * Called when the no-ads purchase flow ends; inPurchase is read only after the failure check
     * passes, and only the ad-free SKU starts the inventory query and disables the button.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase inPurchase) {
            if (!result.isFailure() && inPurchase.getSku().equals("werkzeuge.music.adds.free")) {
                queryPurchases();
                noAdsButton.setEnabled(false);
            }
        }
    };

    /**
     * On a successful query, hands the ad-free SKU's purchase from the inventory to consumeAsync,
     * whose outcome arrives in consumeListener.
     */
    IabHelper.OnQueryInventoryFinishedListener inventoryListener = new IabHelper.OnQueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {

            if (!result.isFailure()) {
                billingHelper.consumeAsync(inv.getPurchase("werkzeuge.music.adds.free"), consumeListener);
            }
        }
    };

    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(final Purchase purchase, final IabResult result) {

            // Only a successful consume writes the flag; a failed one leaves ads on.
            if (result.isSuccess()) {
                // Turns the ads off
                SharedPreferences sPref = getSharedPreferences("OkeShayO", MODE_PRIVATE);
                SharedPreferences.Editor editor = sPref.edit();
                // false here is what showInterstitial and onCreate test; until it is written the
                // missing key reads as true, so ads show.
                editor.putBoolean("value", false);
                editor.apply();
            }
        }
    };

    /**
     * Keeps the input order and returns an empty list when all are granted; e.g. with only
     * RECORD_AUDIO granted the result is [MODIFY_AUDIO_SETTINGS, WRITE_EXTERNAL_STORAGE].
     */
    private List<String> getMissingPermissions(String[] required) {
        List<String> result = new ArrayList<>();

        for (String permission : required) {
            if (ContextCompat.checkSelfPermission(this.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }

        return result;
    }

    /**
     * Returns true at the first permission that wants a rationale; an empty list gives false.
     */
    private boolean hasPermissionRationale(List<String> missingPermissions) {
        for (String permission : missingPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only missing permissions are requested, with request code 0; the toast appears when any of
     * them wants a rationale, but the request is sent in both cases.
     */
    private void requestPermissions() {
        List<String> missingPermissions = getMissingPermissions(PERMISSIONS);

        if (!missingPermissions.isEmpty()) {
            if (hasPermissionRationale(missingPermissions)) {
                Toast.makeText(this, "This application needs your permissions", Toast.LENGTH_LONG).show();
            }

            ActivityCompat.requestPermissions(this, missingPermissions.toArray(new String[missingPermissions.size()]), 0);
        }
    }

    //Request for ads
    private void loadAd() {
        AdRequest interstitialRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(interstitialRequest);
    }

    private void showInterstitial() {
        // The flag is read on every call, so a purchase consumed during this session stops
        // interstitials without a restart.
        SharedPreferences sPref = getApplication().getSharedPreferences("OkeShayO", MODE_PRIVATE);
        boolean showAds = sPref.getBoolean("value", true);

        if (showAds) {
            if (interstitialAd.a()) {
                interstitialAd.b();
            }
        }
    }

    public void queryPurchases() {
        billingHelper.queryInventoryAsync(inventoryListener);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first look at each result (the purchase flow uses request code
        // 10001); only results it does not handle go to the superclass.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: "Yes" finishes the activity, "No" closes the dialog and
        // then tries to show an interstitial.
        new AlertDialog.Builder(this)
                .setTitle("Are you sure you want to exit ?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showInterstitial();
                    }
                }).show();

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        requestPermissions();

        SharedPreferences sPref = getApplication().getSharedPreferences("OkeShayO", MODE_PRIVATE);
        // Read once here, so a purchase changes the banner only when the activity is next created.
        boolean showAds = sPref.getBoolean("value", true);

        if (showAds) {
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            // Every callback of this listener is empty; it reacts to no banner event.
            adView.setAdListener(new AdListener(){
                @Override
                public void a() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void b() {

                }

                @Override
                public void c() {

                }

                @Override
                public void d() {

                }
            });
            adView.loadAd(adRequest);
        }

        // The interstitial is built and loaded whatever the flag says; the flag is checked only
        // when showInterstitial runs.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        loadAd();
        // Set after the first loadAd; its c() override calls loadAd again, which requests a new
        // interstitial.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                loadAd();
            }
        });

        noAdsButton = findViewById(R.id.btnNoAds);
        noAdsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 10001 is the one onActivityResult passes to billingHelper; the
                // outcome goes to purchaseListener.
                billingHelper.launchPurchaseFlow(SplashActivity.this, "werkzeuge.music.adds.free", 10001, purchaseListener, "mypurchasetoken");
            }
        });

        rateUsButton = findViewById(R.id.btnRateUs);
        rateUsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The market: scheme is tried first; if no activity handles it, the
                // ActivityNotFoundException falls back to the web address for the same package
                // name.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getBaseContext().getPackageName()));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getBaseContext().getPackageName())));
                }
            }
        });

        startButton = findViewById(R.id.btnStartMirror);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);

                // MainActivity is started before the interstitial check; with ads off, the click
                // only opens MainActivity.
                showInterstitial();
            }
        });

        privacyTextView = findViewById(R.id.tvPrivacyPolicy);
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(SplashActivity.this, PrivacyPolicy.class);
                startActivity(i);

                showInterstitial();
            }
        });

        billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup runs asynchronously and its listener only logs the result; nothing else waits for
        // it.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.d("InAppBilling", "In-app Billing setup failed: " + result);
                } else
                    Log.d("InAppBilling", "In-app Billing is set up OK");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dispose only when a helper exists, then clear the field so it is not disposed twice.
        if (billingHelper != null)
            billingHelper.dispose();
        billingHelper = null;
    }
}
