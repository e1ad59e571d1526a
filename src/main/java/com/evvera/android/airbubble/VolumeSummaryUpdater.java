/*
 * Runs on the UI thread for UiStatusCallback and sets the "volume" preference summary to a string
 * formatted from the decoder volume.
 */
package com.evvera.android.airbubble;

class VolumeSummaryUpdater implements Runnable {
    final UiStatusCallback outer;
    private final double volume;

    VolumeSummaryUpdater(UiStatusCallback outer, double volume) {
        this.outer = outer;
        this.volume = volume;
    }

    @Override
    public void run() {
        outer.outer.activity.findPreference("volume").setSummary(String.format("", volume));
    }
}
