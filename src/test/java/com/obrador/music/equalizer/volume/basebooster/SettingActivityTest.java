/*
 * Checks the settings screen under Robolectric. Tapping the flipAnimation and showNotification
 * checkboxes turns them from checked to unchecked and writes false into the "settings" preferences
 * file. The rate and feedBack entries start a store view intent and a mailto send-to intent. The
 * click helper taps a preference through the screen's list, as a user would, so the activity's own
 * click handling runs.
 */
package com.obrador.music.equalizer.volume.basebooster;

import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /** Taps the preference with this key in the settings list. */
    static void click(SettingActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListView list = activity.getListView();
        // Scans every row of the root adapter and matches it by identity against the preference
        // found for key. The matching row is clicked on the ListView at its position, which
        // reaches that preference's click handling. A key with no row clicks nothing.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == activity.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void checkboxesWriteTheSettingsAndRateAndFeedbackLaunchTheirIntents() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CheckBoxPreference) activity.findPreference("flipAnimation")).isChecked());
        assertTrue(((CheckBoxPreference) activity.findPreference("showNotification")).isChecked());

        click(activity, "flipAnimation");
        click(activity, "showNotification");
        assertFalse(((CheckBoxPreference) activity.findPreference("flipAnimation")).isChecked());
        android.content.SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Both values are read with true as the default, so false shows that each tap stored a
        // value and did not leave it unset.
        assertFalse(settings.getBoolean("flipAnimation", true));
        assertFalse(settings.getBoolean("showNotification", true));

        click(activity, "rate");
        // getNextStartedActivity removes the intent it returns, so each read gets the intent from
        // the click just before it.
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.obrador.music.equalizer.volume.basebooster", rate.getDataString());
        click(activity, "feedBack");
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());
    }
}
