/*
 * Decoder listener for MainActivity. It forwards state, mute and volume changes through
 * runOnUiThread, each as its own runnable, because Android views and preferences may be changed
 * only on the UI thread.
 */
package com.evvera.android.airbubble;

import com.evvera.decoder.base.AbstractDecoder;

class UiStatusCallback implements AbstractDecoder.DecoderListener {
    final MainActivity.ActivityStartCallback outer;

    UiStatusCallback(MainActivity.ActivityStartCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onStateChanged(String name, int newState) {
        outer.activity.runOnUiThread(new StatusTextUpdater(this, newState, name));
    }

    @Override
    public void onMuteChanged(boolean muted) {
        outer.activity.runOnUiThread(new MuteSummaryUpdater(this, muted));
    }

    @Override
    public void onVolumeChanged(double volume) {
        outer.activity.runOnUiThread(new VolumeSummaryUpdater(this, volume));
    }
}
