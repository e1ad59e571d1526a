/*
 * Ends the whole process with exit status 0 when run.
 */
package com.evvera.android.airbubble;

class ExitRunnable implements Runnable {
    final App app;

    ExitRunnable(App app) {
        this.app = app;
    }

    @Override
    public void run() {
        System.exit(0);
    }
}
