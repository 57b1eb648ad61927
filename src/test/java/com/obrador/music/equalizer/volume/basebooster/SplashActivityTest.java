/*
 * Drives the splash screen under Robolectric: its permission request, its Start, Rate Us, privacy
 * and No Ads buttons, the back dialog and ad display on both the splash and main screens. Ad state
 * is read three ways: the "value" flag in the "OkeShayO" preferences, a banner's text, and a
 * listener that counts interstitials closed. The billing service answers a buy as a user cancel
 * unless the test first calls answerPaid for that SKU. After that call, the buy intent carries an
 * OK store result, which the test feeds back through onActivityResult.
 */
package com.obrador.music.equalizer.volume.basebooster;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.obrador.music.equalizer.volume.basebooster.billing.IabHelper;
import com.obrador.music.equalizer.volume.basebooster.billing.IabResult;
import com.obrador.music.equalizer.volume.basebooster.billing.Inventory;
import com.obrador.music.equalizer.volume.basebooster.billing.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.obrador.music.equalizer.volume.basebooster.Launch.press;
import static com.obrador.music.equalizer.volume.basebooster.Launch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * SKU of the no-ads purchase, used both to make the store answer paid and to build the
     * SkuDetails JSON.
     */
    private static final String NO_ADS = "werkzeuge.music.adds.free";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Read with true as the default, so ads count as on until something writes false.
     */
    private boolean adsOn() {
        return app.getSharedPreferences("OkeShayO", Context.MODE_PRIVATE).getBoolean("value", true);
    }

    private static String banner(Activity activity) {
        return ((TextView) activity.findViewById(R.id.adView)).getText().toString();
    }

    /** Counts the interstitials the activity shows from now on. */
    private static int[] interstitialsShown(com.google.android.gms.ads.InterstitialAd ad) {
        // The one-element array lets the anonymous listener raise a count that the caller still
        // holds. Setting the listener replaces the one already on the ad, so call this before the
        // action being counted. c() only fires when a ready ad is shown and used up.
        final int[] shown = {0};
        ad.setAdListener(new AdListener() {
            @Override
            public void c() {
                shown[0]++;
            }
        });
        return shown;
    }

    /**
     * Whether ads show on both screens: the banner of a newly opened screen, and an interstitial
     * on splash's Start button and on the main screen's equalizer button.
     */
    private static void assertAds(SplashActivity splash, boolean on) {
        // One pass over both screens. A Start tap shows at most one interstitial, fresh splash and
        // main screens show or leave out the banner, and an equalizer tap on main shows at most
        // one interstitial.
        int[] shown = interstitialsShown(splash.interstitialAd);
        tap(splash, R.id.btnStartMirror);
        assertEquals(on ? 1 : 0, shown[0]);
        // A banner reads "Ad banner" only after its loadAd ran and is empty otherwise, so its text
        // tells whether that screen requested an ad.
        assertEquals(on ? "Ad banner" : "", banner(Launch.splash().get()));
        MainActivity main = Launch.main().get();
        assertEquals(on ? "Ad banner" : "", banner(main));
        shown = interstitialsShown(main.interstitialAd);
        tap(main, R.id.ivEqualizer);
        assertEquals(on ? 1 : 0, shown[0]);
    }

    @Test
    public void asksOnlyForMissingPermissionsWithTheToastFirstWhenARationaleIsDue() {
        SplashActivity splash = Launch.splash().get();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        assertNull(ShadowToast.getLatestToast());

        // Granting RECORD_AUDIO and marking a rationale as due for storage means the next splash
        // asks for only the two permissions still missing and shows the toast first. The null
        // toast above shows that no toast appears when no rationale is due.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        splash = Launch.splash().get();
        assertEquals(Arrays.asList(Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions));
        assertEquals("This application needs your permissions", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once all three permissions are granted, a new splash makes no request at all.
        assertNull(shadowOf(Launch.splash().get()).getLastRequestedPermission());
    }

    @Test
    public void startOpensTheMainScreen() {
        SplashActivity splash = Launch.splash().get();
        shadowOf(splash).getNextStartedActivity(); // the permission request
        tap(splash, R.id.btnStartMirror);
        // With the permission request drained, the next started intent is the one from the Start
        // tap.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsOpensTheStorePageOrElseTheWebPage() {
        SplashActivity splash = Launch.splash().get();
        shadowOf(splash).getNextStartedActivity(); // the permission request
        tap(splash, R.id.btnRateUs);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());

        // With checkActivities(true), startActivity throws for an intent that no activity
        // resolves. Only the web page intent is given a ResolveInfo, so the store intent fails and
        // the activity must fall back to the web address.
        shadowOf(splash.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW).setData(android.net.Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        tap(splash, R.id.btnRateUs);
        assertEquals(web.getDataString(), shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void privacyLinkOpensThePolicyScreen() {
        SplashActivity splash = Launch.splash().get();
        shadowOf(splash).getNextStartedActivity();
        tap(splash, R.id.tvPrivacyPolicy);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), opened.getComponent().getClassName());
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, opened).setup().get();
        // The policy screen's WebView is the first child of its content frame, and its last loaded
        // URL is the policy page.
        WebView page = (WebView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://apps.example/privacy-policy.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void noAdsRefusedByTheStoreChangesNothing() {
        SplashActivity splash = Launch.splash().get();
        tap(splash, R.id.btnNoAds);
        // Without answerPaid, the store answers the buy as a user cancel. No purchase intent is
        // launched, and both the ad flag and the No Ads button stay as they were.
        assertNull(shadowOf(splash).getLastIntentSenderRequest());
        assertTrue(adsOn());
        assertTrue(splash.findViewById(R.id.btnNoAds).isEnabled());
    }

    @Test
    public void paidNoAdsIsConsumedAndTurnsTheAdsOffOnBothScreens() {
        SplashActivity splash = Launch.splash().get();
        IInAppBillingService.Stub.answerPaid(NO_ADS);
        tap(splash, R.id.btnNoAds);
        ShadowActivity.IntentSenderRequest buy = shadowOf(splash).getLastIntentSenderRequest();
        // 10001 is the request code the purchase flow launches the store with, and the same code
        // is fed back to onActivityResult below.
        assertEquals(10001, buy.requestCode);
        // The saved intent is the store result packed into the buy intent: an OK response code
        // plus the purchase data with its token.
        Intent storeResult = shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent();

        // a result for another request is left to the activity
        assertFalse(splash.billingHelper.handleActivityResult(42, Activity.RESULT_OK, storeResult));
        // Delivered under 10001, the purchase is handled by the activity.
        splash.onActivityResult(10001, Activity.RESULT_OK, storeResult);
        // Running the main looper lets posted follow-up work finish before the flag and button are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adsOn());
        assertFalse(splash.findViewById(R.id.btnNoAds).isEnabled());
        assertAds(splash, false);
    }

    @Test
    public void adsShowWhileTheFlagIsOn() {
        assertAds(Launch.splash().get(), true);
    }

    @Test
    public void backAsksToExitWithAnInterstitialOnNo() {
        SplashActivity splash = Launch.splash().get();
        int[] shown = interstitialsShown(splash.interstitialAd);
        splash.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Choosing No dismisses the dialog, shows one interstitial and keeps the activity.
        // Choosing Yes then finishes it.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(1, shown[0]);
        assertFalse(splash.isFinishing());

        splash.onBackPressed();
        press((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void billingFailuresAndListingsAreRead() throws Exception {
        // a helper that is not set up fails the inventory query with the IabException's message
        IabHelper helper = new IabHelper(app, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        final IabResult[] result = new IabResult[1];
        helper.queryInventoryAsync((IabResult r, Inventory inventory) -> result[0] = r);
        // Running the main looper lets any callback posted there run before result[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result[0].isFailure());
        assertTrue(result[0].toString().contains("Billing is not set up"));

        // A listing is parsed from its JSON, so the product id comes back as the no-ads SKU.
        SkuDetails details = new SkuDetails("inapp", "{\"productId\":\"" + NO_ADS + "\",\"price\":\"$1.99\"}");
        assertEquals(NO_ADS, details.getProductId());
    }
}
