/*
 * Drives MainActivity through the Launch helpers and checks the result in three places: on screen,
 * in the activity's private audio-effect fields, and in the "settings" preferences the activity
 * reads. Effect levels are read straight from the Equalizer, BassBoost and Virtualizer. Settings
 * are changed by writing preferences and then pausing and resuming, so the activity reads them
 * again. Dials and sliders are driven by touch events at chosen points, so the expected values
 * follow from the touch geometry.
 */
package com.obrador.music.equalizer.volume.basebooster;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.obrador.music.equalizer.volume.basebooster.rotate3d.Rotate3DView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static com.obrador.music.equalizer.volume.basebooster.Launch.field;
import static com.obrador.music.equalizer.volume.basebooster.Launch.press;
import static com.obrador.music.equalizer.volume.basebooster.Launch.exits;
import static com.obrador.music.equalizer.volume.basebooster.Launch.shown;
import static com.obrador.music.equalizer.volume.basebooster.Launch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The same preferences file the activity uses, so values written here before launch or before
     * a resume reach it.
     */
    private SharedPreferences settings() {
        return app.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private static void drag(View view, float x, float y) {
        // Down, move and up share one point and timestamp, so the view reacts only to where the
        // touch lands.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Equalizer band levels are in millibels, so 10 dB reads as 1000.
     */
    private static short[] bandLevels(MainActivity main) {
        Equalizer equalizer = field(main, "equalizer");
        short[] levels = new short[5];
        for (short band = 0; band < 5; band++) {
            levels[band] = equalizer.getBandLevel(band);
        }
        return levels;
    }

    private static void postNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A blank notification with id 1 lets a test see whether the activity clears
        // notifications.
        manager.notify(1, new Notification());
    }

    private static int notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void opensOnTheVirtualizerPageWithTheSavedPreset() {
        // Written before launch, so the activity picks up preset 2 while it is created.
        settings().edit().putInt("preset", 2).commit();
        MainActivity main = Launch.main().get();

        // faces[0] is the front page and faces[1] the equalizer page; only the front is visible at
        // start.
        View[] faces = ((Rotate3DView) main.findViewById(R.id.rotate3dView)).getRotate3DView();
        assertTrue(shown(faces[0]));
        assertFalse(shown(faces[1]));
        assertEquals("Rock", text(main, R.id.presetSoundEffectName));
        // Rock: 10, 6, -2, 6, 10 dB in band order
        assertEquals("[1000, 600, -200, 600, 1000]", Arrays.toString(bandLevels(main)));
    }

    @Test
    public void volumeDialSetsTheMusicVolume() {
        MainActivity main = Launch.main().get();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        View dial = main.findViewById(R.id.volumnBar);
        // From volume 0 of 15, a touch straight left of the center turns the knob 60 of its 290
        // degrees: round(15 * 60 / 290) = 3.
        drag(dial, dial.getWidth() / 2f - 10, dial.getHeight() / 2f);
        // The music stream starts at 0 here, so the 3 comes from the drag alone.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static int strength(AudioEffect effect) {
        return effect instanceof BassBoost ? ((BassBoost) effect).getRoundedStrength() : ((Virtualizer) effect).getRoundedStrength();
    }

    @Test
    public void bassAndStereoDialsSetTheEffectStrengthEnabledOnlyAboveZero() {
        MainActivity main = Launch.main().get();
        int[] dials = {R.id.vbBass, R.id.vbStereo};
        String[] effects = {"bassBoost", "virtualizer"};
        for (int i = 0; i < 2; i++) {
            View dial = main.findViewById(dials[i]);
            AudioEffect effect = field(main, effects[i]);
            float x = dial.getWidth() / 2f, y = dial.getHeight() / 2f;
            // straight left of the center is 60 degrees into the 290 degree sweep: 1000 * 60 / 290
            drag(dial, x - 10, y);
            // 1000 * 60 / 290 = 206.9, which is truncated to 206, not rounded.
            assertEquals(206, strength(effect));
            assertTrue(effect.getEnabled());
            // back to the start of the sweep, 120 degrees on the canvas
            drag(dial, x - 5, y + 8.66f);
            assertEquals(0, strength(effect));
            assertFalse(effect.getEnabled());
        }
    }

    @Test
    public void bandSliderSetsItsLevelAndLabelAndTurnsThePresetToCustom() {
        MainActivity main = Launch.main().get();
        int[] sliders = {R.id.eqSeekbar60, R.id.eqSeekbar230, R.id.eqSeekbar910, R.id.eqSeekbar36k, R.id.eqSeekbar14k};
        int[] labels = {R.id.eq60Text, R.id.eq230Text, R.id.eq910Text, R.id.eq36kText, R.id.eq14kText};
        for (int band = 0; band < 5; band++) {
            View slider = main.findViewById(sliders[band]);
            // y = 0 is the top of the travel, +15 dB or 1500 millibels. y = 10000 lies past the
            // bottom and gives the lowest value, -15.
            drag(slider, 5, 0);
            assertEquals("15", text(main, labels[band]));
            assertEquals(1500, bandLevels(main)[band]);
            drag(slider, 5, 10000);
            assertEquals("-15", text(main, labels[band]));
            assertEquals(-1500, bandLevels(main)[band]);
        }
        // the middle of the travel is 0 dB and level 0
        View slider = main.findViewById(R.id.eqSeekbar910);
        drag(slider, 5, slider.getHeight() / 2f);
        assertEquals("0", text(main, R.id.eq910Text));
        // The level is checked within 15 millibels of 0, while the label has to read exactly "0".
        assertEquals(0, bandLevels(main)[2], 15);
        // Any band drag switches the preset name to Custom.
        assertEquals("Custom", text(main, R.id.presetSoundEffectName));
    }

    @Test
    public void presetListSetsTheBandsAndIsClosedByTheMask() {
        MainActivity main = Launch.main().get();
        tap(main, R.id.prestSoundEffect);
        ListView list = main.findViewById(R.id.prsetEQList);
        assertTrue(shown(list));
        assertTrue(shown(main.findViewById(R.id.mask)));

        // The item at position 6 (id 6) is Metal. Choosing it hides the list and saves 6 as the
        // preset.
        list.performItemClick(null, 6, 6);
        assertFalse(shown(list));
        assertEquals("Metal", text(main, R.id.presetSoundEffectName));
        // Metal: 8, 2, 15, 6, 0 dB in band order
        assertEquals("8", text(main, R.id.eq60Text));
        assertEquals("15", text(main, R.id.eq910Text));
        assertEquals("[800, 200, 1500, 600, 0]", Arrays.toString(bandLevels(main)));
        assertEquals(6, settings().getInt("preset", 0));

        tap(main, R.id.prestSoundEffect);
        // Tapping the mask closes the open list and hides the mask as well.
        tap(main, R.id.mask);
        assertFalse(shown(list));
        assertFalse(shown(main.findViewById(R.id.mask)));
    }

    @Test
    public void equalizerButtonFlipsToTheEqualizerPageAndBack() {
        ActivityController<MainActivity> controller = Launch.main();
        MainActivity main = controller.get();
        View[] faces = ((Rotate3DView) main.findViewById(R.id.rotate3dView)).getRotate3DView();
        tap(main, R.id.ivEqualizer);
        // One second of looper time lets the flip animation finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(faces[1]));
        assertFalse(shown(faces[0]));
        tap(main, R.id.ivBack);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(faces[0]));
        assertFalse(shown(faces[1]));

        // without the flip animation the pages switch at once
        settings().edit().putBoolean("flipAnimation", false).commit();
        // Pause and resume make the activity read flipAnimation again, so the next taps switch
        // pages with no idling.
        controller.pause().resume();
        tap(main, R.id.ivEqualizer);
        assertTrue(shown(faces[1]));
        assertFalse(shown(faces[0]));
        tap(main, R.id.ivBack);
        assertTrue(shown(faces[0]));
        assertFalse(shown(faces[1]));
    }

    @Test
    public void playOpensTheMusicPlayerAndShowsOnlyWhileNoMusicPlays() {
        ActivityController<MainActivity> controller = Launch.main();
        MainActivity main = controller.get();
        // With activity checking on, the first tap, when no music player is registered, leaves no
        // started activity.
        shadowOf(main.getApplication()).checkActivities(true);
        tap(main, R.id.play);
        assertNull(shadowOf(main).getNextStartedActivity());

        Intent player = new Intent("android.intent.action.MUSIC_PLAYER");
        // Registering a resolver for the player action lets the second tap go through.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(player, new ResolveInfo());
        tap(main, R.id.play);
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(main).getNextStartedActivity().getAction());

        shadowOf((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        // The play button's visibility is re-evaluated on resume, after the music flag is set.
        controller.pause().resume();
        assertFalse(shown(main.findViewById(R.id.play)));
    }

    @Test
    public void privacyButtonOpensThePolicyPage() {
        MainActivity main = Launch.main().get();
        tap(main, R.id.privacy_button);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The same address PrivacyPolicy.POLICY_URL holds.
        assertEquals("https://apps.example/privacy-policy.html", page.getDataString());
    }

    @Test
    public void quitResetsToTheFirstPresetAndEndsTheApp() {
        final MainActivity main = Launch.main().get();
        ((ListView) main.findViewById(R.id.prsetEQList)).performItemClick(null, 3, 3);
        postNotification(main);
        // A plain click ends the app but leaves the one posted notification in place.
        assertTrue(exits(() -> main.findViewById(R.id.ivQuit).performClick()));
        assertEquals(0, settings().getInt("preset", -1));
        assertEquals("Normal", text(main, R.id.presetSoundEffectName));
        assertEquals(1, notifications(main));

        // a long press also clears the notifications
        assertTrue(exits(() -> main.findViewById(R.id.ivQuit).performLongClick()));
        assertEquals(0, notifications(main));

        tap(main, R.id.ivMin);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void backAsksToQuitWithAnInterstitialOnNo() {
        final MainActivity main = Launch.main().get();
        final int[] closed = {0};
        // The listener's override counts how many times the interstitial reports being closed.
        main.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                closed[0]++;
            }
        });
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Answering No closes the dialog and closes the interstitial exactly once.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(1, closed[0]);

        main.onBackPressed();
        final AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Answering Yes both asks to exit and finishes the activity.
        assertTrue(exits(() -> press(quit, AlertDialog.BUTTON_POSITIVE)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeWithNotificationsOffClearsThem() {
        ActivityController<MainActivity> controller = Launch.main();
        postNotification(app);
        // With the notification setting left at its default, a resume keeps the posted
        // notification.
        controller.pause().resume();
        assertEquals(1, notifications(app));
        settings().edit().putBoolean("showNotification", false).commit();
        controller.pause().resume();
        assertEquals(0, notifications(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void capturedWaveformIsDrawnInTheWaveformView() {
        ActivityController<MainActivity> controller = Launch.main();
        MainActivity main = controller.get();
        // each resume builds a new visualizer and releases the one before it
        Visualizer previous = field(main, "visualizer");
        controller.pause().resume();
        // The released visualizer throws IllegalStateException, which shows that the resume
        // replaced it.
        assertThrows(IllegalStateException.class, previous::getEnabled);
        ShadowVisualizer visualizer = Shadow.extract(ReflectionHelpers.<Visualizer>getField(main, "visualizer"));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // unsigned 8-bit silence: the line runs across the middle
                Arrays.fill(waveform, (byte) 128);
                return Visualizer.SUCCESS;
            }
        });
        // The capture goes through the source above, so the view draws a flat line of silence.
        visualizer.triggerDataCapture();
        View view = main.findViewById(R.id.visualizerView);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // At x = 5, the pixel a quarter of the way down stays transparent and the one three
        // quarters down is 0x43A047, so the view paints only below the middle line.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, view.getHeight() / 4));
        assertEquals(Color.rgb(0x43, 0xA0, 0x47), bitmap.getPixel(5, view.getHeight() * 3 / 4));
    }

    @Test
    public void settingsButtonOpensSettingsWhoseChangesTakeEffectOnReturn() {
        ActivityController<MainActivity> controller = Launch.main();
        MainActivity main = controller.get();
        tap(main, R.id.ivSetting);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());

        // The main activity is paused while SettingActivity toggles flipAnimation, and resuming it
        // picks up the change.
        controller.pause();
        SettingActivityTest.click(Robolectric.buildActivity(SettingActivity.class, opened).setup().get(), "flipAnimation");
        controller.resume();
        tap(main, R.id.ivEqualizer);
        // no flip animation: the equalizer page is in front at once
        View[] faces = ((Rotate3DView) main.findViewById(R.id.rotate3dView)).getRotate3DView();
        // Both pages are checked right after the tap, with no looper idling, so the switch must
        // happen without the animation.
        assertTrue(shown(faces[1]));
        assertFalse(shown(faces[0]));
    }
}
