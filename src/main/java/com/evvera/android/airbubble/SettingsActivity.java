/*
 * Settings screen. Its static getters read the stored start fill and buffer size as numeric
 * strings (defaults 20 and 300) and the keep-screen-on flag. onCreate registers this activity as
 * the change listener on the two numeric entries, and onPreferenceChange checks each new value
 * before it is stored.
 */
package com.evvera.android.airbubble;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.evvera.android.utils.AndroidUtils;
import com.evvera.android.utils.RangeValidator;
import com.evvera.android.utils.Validator;

/**
 * Settings screen. The two numbers are checked against their ranges; a bad entry is refused with
 * its description in a toast.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private static final Validator startFillRange = new RangeValidator(1, 250);
    private static final Validator bufferSizeRange = new RangeValidator(100, 5000);

    public static int getStartFill(Context context) {
        // The value is stored as text, so a stored non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("start_fill", "20"));
    }

    public static int getBufferSizeMs(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("buffer_size_ms", "300"));
    }

    public static boolean isKeepScreenOn(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keep_screen_on", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        ((App) getApplication()).setActivityTitle(this);

        findPreference("start_fill").setOnPreferenceChangeListener(this);
        findPreference("buffer_size_ms").setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the two registered keys reach here, so any key other than start_fill is checked
        // against the buffer-size range.
        Validator validator = "start_fill".equals(preference.getKey()) ? startFillRange : bufferSizeRange;
        if (validator.isValid(newValue.toString()))
            return true;
        // The toast text is the preference title, a space, then the validator's description.
        AndroidUtils.showToast(this, preference.getTitle() + " " + validator.getDescription());
        // Returning false refuses the change and leaves the old value stored.
        return false;
    }
}
