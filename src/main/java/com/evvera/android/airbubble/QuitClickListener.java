package com.evvera.android.airbubble;

import android.preference.Preference;

import com.evvera.android.utils.BaseApplication;

class QuitClickListener implements Preference.OnPreferenceClickListener {
    final MainActivity activity;
    QuitClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        BaseApplication.getInstance().markActivity(activity);
        return true;
    }
}
