/*
 * On a preference click, calls AboutActivity.showInfoDialog with the activity given at
 * construction and returns true to mark the click handled.
 */
package com.evvera.android.airbubble;

import android.preference.Preference;

class AboutClickListener implements Preference.OnPreferenceClickListener {
    final AboutActivity activity;
    AboutClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AboutActivity.showInfoDialog(activity);
        return true;
    }
}
