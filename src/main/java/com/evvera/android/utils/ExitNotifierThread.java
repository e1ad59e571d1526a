/*
 * Shows a toast naming the app and the given message, saying the app will exit.
 */
package com.evvera.android.utils;

import android.os.Looper;

class ExitNotifierThread extends Thread {
    final CrashReportHandler owner;
    private final String message;

    ExitNotifierThread(CrashReportHandler owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // Looper.prepare and loop give this worker thread the message queue a toast needs; loop
        // runs until the process is killed.
        Looper.prepare();
        AndroidUtils.showToast(BaseApplication.getInstance(), String.format("%s: %s. App will exit", BaseApplication.getInstance().getString(R.string.app_name), message));
        Looper.loop();
    }
}
