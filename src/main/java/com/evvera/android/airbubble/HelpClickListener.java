/*
 * Preference click handler that opens WebViewActivity on the bundled help page. The page address
 * goes in the "text" extra and the localized help title goes in "windowTitle".
 */
package com.evvera.android.airbubble;

import android.content.Intent;
import android.preference.Preference;

import com.evvera.android.utils.WebViewActivity;

class HelpClickListener implements Preference.OnPreferenceClickListener {
    final AboutActivity activity;
    HelpClickListener(AboutActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(activity, WebViewActivity.class);
        i.putExtra("text", "file:///android_asset/help.html");
        i.putExtra("windowTitle", activity.getString(R.string.help));
        activity.startActivity(i);
        // Returning true reports the click as handled.
        return true;
    }
}
