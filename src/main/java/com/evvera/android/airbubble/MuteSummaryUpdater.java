/*
 * Runs on the UI thread for UiStatusCallback. It sets the "mute" preference summary to the muted
 * string, or to an empty summary when unmuted.
 */
package com.evvera.android.airbubble;

class MuteSummaryUpdater implements Runnable {
    final UiStatusCallback outer;
    private final boolean muted;

    MuteSummaryUpdater(UiStatusCallback outer, boolean muted) {
        this.outer = outer;
        this.muted = muted;
    }

    @Override
    public void run() {
        outer.outer.activity.findPreference("mute").setSummary(muted ? outer.outer.activity.getString(R.string.muted) : "");
    }
}
