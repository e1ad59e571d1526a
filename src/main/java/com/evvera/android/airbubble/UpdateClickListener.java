/*
 * Preference click handler that calls markActivity on the application instance with the activity,
 * as ShowDialogRunnable does, and reports the click as handled.
 */
package com.evvera.android.airbubble;

import android.preference.Preference;

import com.evvera.android.utils.BaseApplication;

class UpdateClickListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;
    UpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        BaseApplication.getInstance().markActivity(activity);
        return true;
    }
}
