/*
 * Shows the preference screen from R.xml.settings. It copies changes to the two checkboxes into
 * the "settings" preferences file, which MainActivity reads on each onResume. onCreate looks up
 * four preferences by key. It registers this activity as the change listener for the two
 * checkboxes and as the click listener for the other two, whose clicks are only logged.
 */
package com.obrador.music.equalizer.volume.basebooster;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Fetched again on each change rather than kept from onCreate.
     */
    private SharedPreferences mSettings;
    private CheckBoxPreference flipAnimationPreference;
    private CheckBoxPreference showNotificationPreference;
    private Preference ratePreference;
    private Preference feedBackPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		

        // Each key must exist in R.xml.settings, and the two checkbox keys must be
        // CheckBoxPreference items, or the casts and listener registration fail.
        flipAnimationPreference = (CheckBoxPreference) findPreference("flipAnimation");
        showNotificationPreference = (CheckBoxPreference) findPreference("showNotification");
        ratePreference = findPreference("rate");
        feedBackPreference = findPreference("feedBack");

        flipAnimationPreference.setOnPreferenceChangeListener(this);
        showNotificationPreference.setOnPreferenceChangeListener(this);
        ratePreference.setOnPreferenceClickListener(this);
        feedBackPreference.setOnPreferenceClickListener(this);
    }

	@Override
	protected void onPause() {
        super.onPause();
	}

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is the checkbox's new Boolean, which is unboxed and stored under the matching
        // key.
        if (preference.getKey().equals("flipAnimation")) {
            mSettings = getSharedPreferences("settings", MODE_PRIVATE);


            SharedPreferences.Editor editor = mSettings.edit();
            // apply writes asynchronously, while the showNotification branch below uses a
            // synchronous commit.
            editor.putBoolean("flipAnimation", (Boolean) newValue);
            editor.apply();

        } else if (preference.getKey().equals("showNotification")) {
            mSettings = getSharedPreferences("settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putBoolean("showNotification", (Boolean) newValue);
            editor.commit();
        }
        // Returning true accepts the change, so the checkbox keeps its new state.
        return true;

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        if (preference.getKey().equals("exit")) {
            System.out.println("prefer  exit click");

        } else if (preference.getKey().equals("rate")) {
            System.out.println("preference  rate click");
        }

        else if (preference.getKey().equals("feedBack")) {
            System.out.println("preference  feedBack click");

        }

        // Returning false leaves the click unhandled, so the preference's default click handling
        // still runs.
        return false;
    }


	@Override
	protected void onResume() {
		super.onResume();
	}
}
