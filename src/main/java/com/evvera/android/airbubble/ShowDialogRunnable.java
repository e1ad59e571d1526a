/*
 * Calls markActivity on the application instance with the stored MainActivity; ResetRunnable and
 * TrialResetRunnable make the same call with null.
 */
package com.evvera.android.airbubble;

import com.evvera.android.utils.BaseApplication;

class ShowDialogRunnable implements Runnable {
    final MainActivity activity;
    ShowDialogRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BaseApplication.getInstance().markActivity(activity);
    }
}
