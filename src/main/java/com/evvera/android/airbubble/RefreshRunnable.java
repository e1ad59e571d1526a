/*
 * Asks MainActivity to start the main service when run.
 */
package com.evvera.android.airbubble;

class RefreshRunnable implements Runnable {
    final MainActivity activity;

    RefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startMainService();
    }
}
