/*
 * Dialog button handler that opens the Play Store page for the unlocker package through
 * AndroidUtils.openPlayStore, using the activity given at construction.
 */
package com.evvera.android.airbubble;

import android.app.Activity;
import android.content.DialogInterface;

import com.evvera.android.utils.AndroidUtils;

class UnlockerClickListener implements android.content.DialogInterface.OnClickListener {
    private final Activity activity;
    UnlockerClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AndroidUtils.openPlayStore(activity, "com.evvera.android.airbubble.unlocker");
    }
}
