/*
 * Runs a five-band equalizer with bass boost, a virtualizer, a music-volume knob and a waveform
 * visualizer, all created on audio session 0, and it also shows banner and interstitial ads.
 * onCreate fills the preset names and calls initAudioAndEffects. That method creates the effects
 * first and then wires the knobs, the visualizer and the band seek bars. onResume rebuilds the
 * visualizer and reloads the settings, and the first window focus applies the saved preset. Preset
 * picks reach the Equalizer through dbToProgress and dbToBandLevel, while manual seek bar moves
 * use progressToDb for the label and their own level formula. Two pages swap either by a 3D flip
 * or by visibility changes, chosen by the flipAnimation setting that SettingActivity writes.
 */
package com.obrador.music.equalizer.volume.basebooster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obrador.music.equalizer.volume.basebooster.presets.PresetAdapter;
import com.obrador.music.equalizer.volume.basebooster.presets.PresetData;
import com.obrador.music.equalizer.volume.basebooster.rotate3d.Rotate3DView;
import com.obrador.music.equalizer.volume.basebooster.widgets.VerticalSeekBar;
import com.obrador.music.equalizer.volume.basebooster.widgets.VisualizerView;
import com.obrador.music.equalizer.volume.basebooster.widgets.VolumnBar;

public class MainActivity extends Activity {

    /**
     * Refers to the most recently created activity; onCreate finishes any older instance held here
     * before replacing it.
     */
    private static MainActivity instance = null;

    /**
     * Assigned in onResume and onWindowFocusChanged. applyPreset writes through it, so it must be
     * set before any preset is applied.
     */
    private SharedPreferences settings;

    /**
     * Music stream volume in the stream's own steps, read once in initAudioAndEffects. The volume
     * knob maps its 0..1 position onto 0..maxVolume.
     */
    private int currentVolume, maxVolume;
    private TextView privacyButton;
    private AudioManager audioManager = null;

    private VerticalSeekBar seekBar14k = null;
    private TextView text14k = null;

    private VerticalSeekBar seekBar230 = null;
    private TextView text230 = null;

    private VerticalSeekBar seekBar36k = null;
    private TextView text36k = null;

    private VerticalSeekBar seekBar60 = null;
    private TextView text60 = null;

    private VerticalSeekBar seekBar910 = null;
    private TextView text910 = null;

    private Equalizer equalizer = null;
    /**
     * Band level limits in millibels, read from the equalizer. dbToBandLevel and
     * BandSeekBarListener scale into this range.
     */
    private short minBandLevel, maxBandLevel;
    private RelativeLayout equalizerLayout = null;
    /**
     * flipAnimationEnabled is reloaded from settings on every onResume and chooses flip versus
     * visibility swap. firstFocus lets onWindowFocusChanged apply the saved preset once.
     * presetListVisible mirrors whether the preset list is shown.
     */
    private boolean flipAnimationEnabled = true,
            effectsEnabled = true,
            firstFocus = true,
            presetListVisible = false;

    private ImageView quitButton = null,
            toggleButton = null,
            maskView = null,
            playButton = null;
    private ListView presetList = null;
    private TextView presetNameText = null;
    private Rotate3DView rotate3DView = null;
    private ImageView shadowView = null;

    private BassBoost bassBoost = null;
    private Virtualizer virtualizer = null;

    private VolumnBar volumeBar = null;
    private VolumnBar bassBar = null;
    private VolumnBar stereoBar = null;
    private LinearLayout equalizerPanel = null;

    private Visualizer visualizer = null;
    private VisualizerView visualizerView = null;

    /**
     * Created in onCreate and loaded right away; its listener requests a new ad after a failure or
     * after the c() callback.
     */
    InterstitialAd interstitialAd;


    /**
     * Maps seek-bar progress 0..1 to a dB label from +15 down to -15. For example, 0 gives 15, 0.5
     * gives 0 and 1 gives -15. Inverse of dbToProgress.
     */
    private int progressToDb(float progress) {
        return Math.round(-30 * progress) + 15;
    }

    /**
     * Cancels every notification this app has posted. It runs when showNotification is off and on
     * a long-press quit.
     */
    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * The index must be valid for every PresetData array. For each of seekBar60 through
     * seekBar14k, matching equalizer bands 0..4, it sets the bar position from dB, the label text
     * and the equalizer level, then shows the preset name.
     */
    private void applyPreset(int index) {
        seekBar60.setProgress(dbToProgress(PresetData.presetBands60[index]));
        text60.setText("" + PresetData.presetBands60[index]);
        equalizer.setBandLevel((short) 0, dbToBandLevel(PresetData.presetBands60[index]));
        seekBar230.setProgress(dbToProgress(PresetData.presetBands230[index]));
        text230.setText("" + PresetData.presetBands230[index]);
        equalizer.setBandLevel((short) 1, dbToBandLevel(PresetData.presetBands230[index]));
        seekBar910.setProgress(dbToProgress(PresetData.presetBands910[index]));
        text910.setText("" + PresetData.presetBands910[index]);
        equalizer.setBandLevel((short) 2, dbToBandLevel(PresetData.presetBands910[index]));
        seekBar36k.setProgress(dbToProgress(PresetData.presetBands36k[index]));
        text36k.setText("" + PresetData.presetBands36k[index]);
        equalizer.setBandLevel((short) 3, dbToBandLevel(PresetData.presetBands36k[index]));
        seekBar14k.setProgress(dbToProgress(PresetData.presetBands14k[index]));
        text14k.setText("" + PresetData.presetBands14k[index]);
        equalizer.setBandLevel((short) 4, dbToBandLevel(PresetData.presetBands14k[index]));
        presetNameText.setText(PresetData.presetNames[index]);

        // commit writes synchronously, so onWindowFocusChanged can restore this index on the next
        // launch.
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("preset", index);
        editor.commit();
    }

    /**
     * Order matters here. The effects and the volume values must exist before initVolumeBars reads
     * them. initSeekBars must run before any applyPreset, because it looks up the seek bars and
     * labels that applyPreset writes.
     */
    private void initAudioAndEffects(final Context c) {
        // setup 3d transition
        rotate3DView = findViewById(R.id.rotate3dView);
        // Both pages are inflated without a parent and handed to rotate3DView. equalizerPanel and
        // equalizerLayout keep the same views for the no-flip path, which toggles their visibility
        // instead.
        View virtualizerPage = getLayoutInflater().inflate(R.layout.virtualizer_layout, null);
        View ui = getLayoutInflater().inflate(R.layout.ui_layout, null);
        equalizerPanel = (LinearLayout) virtualizerPage;
        equalizerLayout = (RelativeLayout) ui;
        rotate3DView.setFrontView(virtualizerPage);
        rotate3DView.setBackView(ui);
        rotate3DView.setPivot(Rotate3DView.Pivot.yPivot);
        rotate3DView.setDepthZ(500);
        rotate3DView.setAnimationDuration(300);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Priority 0 on audio session 0, the global output mix, so the equalizer acts on whatever
        // is playing.
        equalizer = new Equalizer(0, 0);
        equalizer.setEnabled(true);

        // getBandLevelRange returns {min, max} in millibels; it is called once for each bound.
        minBandLevel = equalizer.getBandLevelRange()[0];
        maxBandLevel = equalizer.getBandLevelRange()[1];

        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        // The bass boost and virtualizer must be created before initVolumeBars below, which reads
        // their strength support and rounded strength.
        bassBoost = new BassBoost(0, 0);

        // If strength is not supported, the effect keeps its defaults. Otherwise the strength is
        // set again to its current rounded value.
        if (bassBoost.getStrengthSupported()) {
            bassBoost.setStrength(bassBoost.getRoundedStrength());
        }

        virtualizer = new Virtualizer(0, 0);
        if (virtualizer.getStrengthSupported()) {
            virtualizer.setStrength(virtualizer.getRoundedStrength());
        }

        // init ui last
        initVolumeBars(c);
        initVisualizer(c);
        initSeekBars(c);

        quitButton = findViewById(R.id.ivQuit);
        quitButton.setOnLongClickListener(new QuitLongClickListener());
    }

    /**
     * Shows or hides the preset list and the mask together. A click on the mask in
     * onEqualizerClick closes the list again.
     */
    private void setPresetListVisible(boolean visible) {
        if (visible) {
            maskView.setVisibility(View.VISIBLE);
            presetList.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
            presetList.setVisibility(View.GONE);
        }
        presetListVisible = visible;
    }

    /**
     * Inverse of progressToDb: 15 dB gives 0, 0 dB gives 0.5 and -15 dB gives 1, so higher gain
     * sits toward progress 0.
     */
    private float dbToProgress(int db) {
        return (db - 15) / -30f;
    }

    /**
     * Each call starts a fresh request. It is called at startup and from the interstitial listener
     * after a failure or c().
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Needs currentVolume, maxVolume, bassBoost and virtualizer already set. Each knob gets its
     * drawables, a 120 start angle and a 290 maximum sweep, a starting position in 0..1, and its
     * own listener.
     */
    private void initVolumeBars(Context c) {
        volumeBar = findViewById(R.id.volumnBar);
        bassBar = findViewById(R.id.vbBass);
        stereoBar = findViewById(R.id.vbStereo);
        // setting initial state
        volumeBar.setInvalidateProgressRes(R.drawable.eq_vl_seekbar_volume_bg);
        volumeBar.setValidateProgressRes(R.drawable.eq_vl_seekbar_volume_progress);
        volumeBar.setNormalButtonRes(R.drawable.eq_vl_seekbar_volume);
        volumeBar.setPressedButtonRes(R.drawable.eq_vl_seekbar_volume_pressed);
        volumeBar.setIndicatorRes(R.drawable.eq_vl_seekbar_volume_indicator);
        volumeBar.setStartAngle(120);
        volumeBar.setMaxSweepAngle(290);
        // Float division puts the current volume on the 0..1 scale; for example, 7 of 15 gives
        // about 0.47.
        volumeBar.setProgress((float) currentVolume / maxVolume);
        volumeBar.setEnable(true);

        volumeBar.setOnVolumnBarRotatedListener(new VolumeRotateListener());
        bassBar.setInvalidateProgressRes(R.drawable.vbequalizer_bg);
        bassBar.setValidateProgressRes(R.drawable.vbequalizer_progress);
        bassBar.setNormalButtonRes(R.drawable.vbequalizer_button);
        bassBar.setPressedButtonRes(R.drawable.vbequalizer_button_pressed);
        bassBar.setIndicatorRes(R.drawable.vbequalizer_indicator);
        bassBar.setInvalidateIndicatorRes(R.drawable.vbequalizer_indicator_disable);
        bassBar.setStartAngle(120);
        bassBar.setMaxSweepAngle(290);
        // Strength runs 0..1000, so dividing by 1000 gives the knob's 0..1 scale; 500 gives 0.5.
        // Unsupported strength leaves the knob at 0.
        float initialStrength = 0;
        if (bassBoost.getStrengthSupported()) {
            initialStrength = bassBoost.getRoundedStrength() / 1000f;

        }
        bassBar.setProgress(initialStrength);
        bassBar.setEnable(true);
        bassBar.setOnVolumnBarRotatedListener(new BassBoostRotateListener());

        stereoBar.setInvalidateProgressRes(R.drawable.vbequalizer_bg);
        stereoBar.setValidateProgressRes(R.drawable.vbequalizer_progress);
        stereoBar.setNormalButtonRes(R.drawable.vbequalizer_button);
        stereoBar.setPressedButtonRes(R.drawable.vbequalizer_button_pressed);
        stereoBar.setIndicatorRes(R.drawable.vbequalizer_indicator);
        stereoBar.setInvalidateIndicatorRes(R.drawable.vbequalizer_indicator_disable);
        stereoBar.setStartAngle(120);
        stereoBar.setMaxSweepAngle(290);
        // Reset before reuse, so an unsupported virtualizer starts at 0 rather than at the bass
        // value.
        initialStrength = 0;
        if (virtualizer.getStrengthSupported()) {
            initialStrength = virtualizer.getRoundedStrength() / 1000f;
        }
        stereoBar.setProgress(initialStrength);
        stereoBar.setEnable(true);
        stereoBar.setOnVolumnBarRotatedListener(new VirtualizerRotateListener());
    }

    /**
     * Takes a dB value from -15 to 15 and scales it linearly into the band level range. With a
     * range of -1500..1500, 5 dB gives (20/30)*3000-1500 = 500. The short cast truncates toward
     * zero.
     */
    private short dbToBandLevel(int db) {
        return (short) (((db + 15) / 30f) * (maxBandLevel - minBandLevel) + minBandLevel);
    }

    private void showInterstitialIfEnabled() {
        SharedPreferences prefs = this.getApplication().getSharedPreferences("OkeShayO", Context.MODE_PRIVATE);
        boolean showAds = prefs.getBoolean("value", true);
        if (showAds) {
            if (interstitialAd.a()) {
                interstitialAd.show();

            }
        }

    }

    /**
     * Called from onCreate and again on every onResume; each call releases the previous
     * Visualizer, builds a new one on session 0 and replaces the field.
     */
    private void initVisualizer(Context c) {
        // playButton and privacyButton are looked up here. onResume toggles playButton only after
        // calling this method.
        playButton = findViewById(R.id.play);
        privacyButton = findViewById(R.id.privacy_button);
        visualizerView = findViewById(R.id.visualizerView);

        if (visualizer != null) {
            visualizer.release();
        }
        visualizer = new Visualizer(0);
        // Capture size can only be changed while the Visualizer is disabled, so it is turned off
        // first and back on at the end.
        visualizer.setEnabled(false);
        // Uses the largest supported capture size, which is element 1 of the range.
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        // Captures at half the maximum rate with waveform on and FFT off, so only
        // onWaveFormDataCapture receives data.
        visualizer.setDataCaptureListener(
                new VisualizerCaptureListener(), Visualizer.getMaxCaptureRate() / 2, true,
                false);
        visualizer.setEnabled(true);
    }

    /**
     * Looks up the preset list, mask, shadow, toggle and name label, then hides the list. Each
     * band seek bar gets its drawables and a BandSeekBarListener whose band number matches the
     * equalizer band that applyPreset uses.
     */
    private void initSeekBars(Context c) {
        // init state
        presetList = findViewById(R.id.prsetEQList);
        presetList.setAdapter(new PresetAdapter(c));
        presetList.setOnItemClickListener(new PresetClickListener());

        maskView = findViewById(R.id.mask);
        shadowView = findViewById(R.id.shadow);
        toggleButton = findViewById(R.id.ivToggle);

        presetNameText = findViewById(R.id.presetSoundEffectName);

        // maskView must be assigned before this call, because setPresetListVisible changes its
        // visibility.
        setPresetListVisible(false);
        presetListVisible = false;

        seekBar60 = findViewById(R.id.eqSeekbar60);
        seekBar60.setSeekBarBgRes(R.drawable.vertical_seekbar_bg);
        seekBar60.setThumbDisabledRes(R.drawable.ic_seekbar_disabled);
        seekBar60.setThumbPressedRes(R.drawable.ic_seekbar_pressed);
        seekBar60.setThumbRes(R.drawable.ic_seekbar);

        seekBar60.setOnVSeekBarChangeListener(new BandSeekBarListener(0));

        seekBar230 = findViewById(R.id.eqSeekbar230);
        seekBar230.setSeekBarBgRes(R.drawable.vertical_seekbar_bg);
        seekBar230.setThumbDisabledRes(R.drawable.ic_seekbar_disabled);
        seekBar230.setThumbPressedRes(R.drawable.ic_seekbar_pressed);
        seekBar230.setThumbRes(R.drawable.ic_seekbar);
        seekBar230.setOnVSeekBarChangeListener(new BandSeekBarListener(1));

        seekBar910 = findViewById(R.id.eqSeekbar910);
        seekBar910.setSeekBarBgRes(R.drawable.vertical_seekbar_bg);
        seekBar910.setThumbDisabledRes(R.drawable.ic_seekbar_disabled);
        seekBar910.setThumbPressedRes(R.drawable.ic_seekbar_pressed);
        seekBar910.setThumbRes(R.drawable.ic_seekbar);
        seekBar910.setOnVSeekBarChangeListener(new BandSeekBarListener(2));

        seekBar36k = findViewById(R.id.eqSeekbar36k);
        seekBar36k.setSeekBarBgRes(R.drawable.vertical_seekbar_bg);
        seekBar36k.setThumbDisabledRes(R.drawable.ic_seekbar_disabled);
        seekBar36k.setThumbPressedRes(R.drawable.ic_seekbar_pressed);
        seekBar36k.setThumbRes(R.drawable.ic_seekbar);

        seekBar36k.setOnVSeekBarChangeListener(new BandSeekBarListener(3));

        seekBar14k = findViewById(R.id.eqSeekbar14k);
        seekBar14k.setSeekBarBgRes(R.drawable.vertical_seekbar_bg);
        seekBar14k.setThumbDisabledRes(R.drawable.ic_seekbar_disabled);
        seekBar14k.setThumbPressedRes(R.drawable.ic_seekbar_pressed);
        seekBar14k.setThumbRes(R.drawable.ic_seekbar);

        seekBar14k.setOnVSeekBarChangeListener(new BandSeekBarListener(4));

        // The labels are looked up last. applyPreset and BandSeekBarListener write to them, so
        // neither may run before this point.
        text60 = findViewById(R.id.eq60Text);
        text230 = findViewById(R.id.eq230Text);
        text910 = findViewById(R.id.eq910Text);
        text36k = findViewById(R.id.eq36kText);
        text14k = findViewById(R.id.eq14kText);
    }

    /**
     * Asks whether to quit. Yes finishes the activity and ends the process; No closes the dialog
     * and may show an interstitial.
     */
    @Override
    public void onBackPressed() {
        // open an alert dialog
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.quit))
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                finish();
                                System.exit(0);
                            }
                        }).setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Show an interstitial ad
                                dialog.dismiss();
                                showInterstitialIfEnabled();
                            }
                        }).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any previous instance still referenced here is finished before this one replaces it.
        if (instance != null) {
            instance.finish();

        }
        instance = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // Nine names in preset index order; PresetData's band arrays use the same indexes.
        // applyPreset reads this array, so it must be filled before any preset is applied.
        PresetData.presetNames = new String[]{getString(R.string.eqvalue_normal),
                getString(R.string.eqvalue_hiphop),
                getString(R.string.eqvalue_rock),
                getString(R.string.eqvalue_dance),
                getString(R.string.eqvalue_popular),
                getString(R.string.eqvalue_latin),
                getString(R.string.eqvalue_metal),
                getString(R.string.eqvalue_classical),
                getString(R.string.eqvalue_flat)};
        // Builds the pages and effects. The saved preset is applied later, on the first window
        // focus.
        initAudioAndEffects(this);

        // The ads flag lives in a separate preferences file and counts as true when missing.
        // showInterstitialIfEnabled reads the same flag.
        SharedPreferences prefs = this.getApplication().getSharedPreferences("OkeShayO", Context.MODE_PRIVATE);
        boolean showAds = prefs.getBoolean("value", true);
        if (showAds) {


            // Load the banner ad

            AdView adView = findViewById(R.id.adView);

            AdRequest adRequest = new AdRequest.Builder().build();

            // Every callback of the banner listener is empty.
            adView.setAdListener(new AdListener() {
                @Override
                public void a() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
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

        // Prepare an Interstitial Ad Listener
        interstitialAd = new InterstitialAd(this);
        // The unit id comes from resources and is set before the first load.
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        loadInterstitialAd();
        // The listener is attached after the first load starts. It requests a new ad on failure
        // and after c().
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Reload the advertisement
                MainActivity.this.loadInterstitialAd();
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void c() {
                // Load the next Interstitial
                // ad.
                MainActivity.this.loadInterstitialAd();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases all four audio objects created in initAudioAndEffects and initVisualizer.
        equalizer.release();
        bassBoost.release();
        virtualizer.release();
        visualizer.release();
    }

    /**
     * Click handler dispatched on the clicked view's id.
     */
    public void onEqualizerClick(View view) {
        switch (view.getId()) {
            // Returns to the front page by a flip. With flips off, it shows equalizerPanel and
            // hides equalizerLayout instead.
            case R.id.ivBack:
                if (flipAnimationEnabled) {
                    rotate3DView.flipToFront();
                } else {
                    equalizerPanel.setVisibility(View.VISIBLE);
                    equalizerLayout.setVisibility(View.GONE);
                }

                break;
            // ---android users clicks the sound effect change button
            case R.id.prestSoundEffect:
                // The preset list and mask open and close only while effectsEnabled is true.
                if (effectsEnabled) {
                    setPresetListVisible(true);
                }
                break;
            case R.id.mask:
                if (effectsEnabled) {
                    setPresetListVisible(false);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Visualizer is rebuilt on every resume; initVisualizer releases the old one first.
        initVisualizer(this);
        // Settings edited in SettingActivity are read back here, so the flip mode and notification
        // choice take effect on return.
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        flipAnimationEnabled = settings.getBoolean("flipAnimation", true);
        boolean showNotification = settings.getBoolean("showNotification",
                true);
        if (!showNotification) {
            cancelNotifications();
        }

        // The play shortcut is hidden while music is already playing.
        if (audioManager.isMusicActive()) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Click handler dispatched on the clicked view's id.
     */
    public void onVirtualizerClick(View v) {
        switch (v.getId()) {
            // Goes to the back page. Only the flip path also tries to show an interstitial.
            case R.id.ivEqualizer:
                if (flipAnimationEnabled) {
                    rotate3DView.flipToBack();
                    showInterstitialIfEnabled();
                } else {
                    equalizerPanel.setVisibility(View.GONE);
                    equalizerLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Starts a music player through the MUSIC_PLAYER action in a new task. If no app
            // handles it, the exception is printed and nothing else happens.
            case R.id.play:
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.MUSIC_PLAYER");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                break;
            // Opens PrivacyPolicy.POLICY_URL in whatever app handles ACTION_VIEW.
            case R.id.privacy_button:
                Uri uri = Uri.parse(PrivacyPolicy.POLICY_URL);
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent2);

                break;

            // Applies and saves preset 0 before ending the process.
            case R.id.ivQuit:
                applyPreset(0);
                applyPreset(0);
                System.exit(0);
                break;
            // Changes made there reach this activity through onResume.
            case R.id.ivSetting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            // Sends the task to the background without finishing the activity.
            case R.id.ivMin:
                moveTaskToBack(true);

                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies the saved preset, default 0, on the first focus gain only. firstFocus then stays
        // false, so later focus changes keep the current bands.
        if (hasFocus && firstFocus) {
            settings = getSharedPreferences("settings", MODE_PRIVATE);
            applyPreset(settings.getInt("preset", 0));
            firstFocus = false;
        }
    }

    /**
     * Drives one band; band is the equalizer band number 0..4.
     */
    private class BandSeekBarListener implements
            VerticalSeekBar.OnProgressChangeListener {
        private int band;

        public BandSeekBarListener(int band) {
            this.band = band;
        }

        @Override
        public void onProgressChanged(float progress) {
            Log.i("lbo", "progress:" + progress);
            // The switch only picks which label to update. The label shows the dB from
            // progressToDb; for example, progress 0.25 gives round(-7.5) + 15 = 8.
            switch (band) {
                case 0:
                    text60.setText("" + progressToDb(progress));
                    break;
                case 1:
                    text230.setText("" + progressToDb(progress));
                    break;
                case 2:
                    text910.setText("" + progressToDb(progress));
                    break;
                case 3:
                    text36k.setText("" + progressToDb(progress));
                    break;
                case 4:
                    text14k.setText("" + progressToDb(progress));
                    break;
                case 5:
                    text60.setText("" + progressToDb(progress));
                    break;

                default:
                    break;
            }

            // Any manual move marks the preset name as custom.
            if (presetNameText.getText() != getString(R.string.eqvalue_custom)) {
                presetNameText.setText(getString(R.string.eqvalue_custom));
            }

            // The level is -((max - min) * progress + min), truncated to short. With a range of
            // -1500..1500, progress 0 gives 1500, 0.5 gives 0 and 1 gives -1500, matching the
            // direction of the dB label.
            equalizer.setBandLevel((short) band, (short) -((maxBandLevel - minBandLevel) * progress + minBandLevel));
        }
    }

    private class PresetClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // position indexes the PresetData arrays; applyPreset sets the name again and saves
            // the index.
            presetNameText.setText(PresetData.presetNames[position]);

            setPresetListVisible(false);
            applyPreset(position);
        }
    }

    private class QuitLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Applies and saves preset 0, clears notifications, then ends the process.
            applyPreset(0);
            cancelNotifications();
            System.exit(0);
            return true;
        }
    }

    private class VolumeRotateListener implements VolumnBar.OnVolumnBarRotatedListener {
        @Override
        public void onRotated(float progress) {
            // Rounds to the nearest stream step; with maxVolume 15, progress 0.5 gives 8.
            int currentVol = Math.round(maxVolume * progress);
            // Caps any progress above 1 at maxVolume.
            if (currentVol > maxVolume) {
                currentVol = maxVolume;
            }

            // Flags of 0 set the volume without showing the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol,
                    0);
        }

    }

    private class BassBoostRotateListener implements VolumnBar.OnVolumnBarRotatedListener {
        @Override
        public void onRotated(float progress) {
            if (bassBoost.getStrengthSupported()) {

                Log.d("My", "" + (int) (progress * 1000));
                // The effect is enabled only for progress above 0. Strength is progress times
                // 1000, truncated; for example, 0.4567 gives 456.
                bassBoost.setEnabled(progress > 0.0f);
                bassBoost.setStrength((short) (progress * 1000));
            }
        }

    }

    private class VirtualizerRotateListener implements VolumnBar.OnVolumnBarRotatedListener {
        @Override
        public void onRotated(float progress) {
            if (virtualizer.getStrengthSupported()) {

                Log.d("My", "" + (int) (progress * 1000));
                // Same mapping as the bass knob: enabled above 0, with strength progress * 1000
                // truncated into 0..1000.
                virtualizer.setEnabled(progress > 0.0f);
                virtualizer.setStrength((short) (progress * 1000));
            }
        }

    }

    /**
     * Receives captures from the Visualizer set up in initVisualizer, where only waveform capture
     * is requested.
     */
    class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {
        @Override
        public void onFftDataCapture(Visualizer source, byte[] fft,
                                     int samplingRate) {
        }

        @Override
        public void onWaveFormDataCapture(Visualizer source,
                                          byte[] waveform, int samplingRate) {
            // Each captured waveform buffer goes straight to visualizerView.
            visualizerView.setWaveform(waveform);
        }
    }
}
