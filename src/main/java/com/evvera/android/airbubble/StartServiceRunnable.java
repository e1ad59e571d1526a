package com.evvera.android.airbubble;

class StartServiceRunnable implements Runnable {
    final MainActivity activity;

    StartServiceRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startMainService();
    }
}
