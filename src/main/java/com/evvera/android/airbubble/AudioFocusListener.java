/*
 * Lowers or mutes AndroidDecoder output when audio focus is lost and undoes this when focus
 * returns. Lowering and muting apply only while the decoder reports state 0, the state shown as
 * playing. The ducked flag records that this listener changed the decoder, so a later gain only
 * reverses what a matching transient loss did.
 */
package com.evvera.android.airbubble;

import android.media.AudioManager;

import com.evvera.android.utils.AudioFocusHelper;

class AudioFocusListener implements AudioFocusHelper.FocusChangeCallback {
    final AndroidDecoder decoder;
    /**
     * True only after a transient loss handled here has muted or lowered the decoder.
     */
    boolean ducked;
    AudioFocusListener(AndroidDecoder decoder) {
        this.decoder = decoder;
        this.ducked = false;
    }

    @Override
    public void onFocusChanged(int oldFocus, int newFocus) {
        switch(newFocus) {
            case AudioManager.AUDIOFOCUS_GAIN:
                AndroidDecoder.LOG.info("AUDIOFOCUS_GAIN");
                if(decoder.muted && oldFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && ducked) {
                    ducked = false;
                    decoder.setMute(false);
                }
                // Adds 12 dB back to the current volume. For example, -5 dB ducked to -17 dB
                // returns to -5 dB on gain, unless the volume was changed in between.
                if(oldFocus == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK && !decoder.muted && ducked) {
                    ducked = false;
                    double volume = decoder.volume + 12.0;

                    decoder.setVolume(volume);
                    AndroidDecoder.LOG.info(String.format("restored volume before duck: %f dB", volume));
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                AndroidDecoder.LOG.info("AUDIOFOCUS_LOSS");
                // A permanent loss mutes without setting ducked, so a later gain does not unmute.
                if(decoder.getState() == 0)
                    decoder.setMute(true);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                AndroidDecoder.LOG.info("AUDIOFOCUS_LOSS_TRANSIENT");
                // Cleared first, so a loss while not playing leaves nothing to restore.
                ducked = false;
                if(decoder.getState() == 0) {
                    ducked = true;
                    decoder.setMute(true);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                AndroidDecoder.LOG.info("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                ducked = false;
                if(decoder.getState() == 0 && !decoder.muted) {
                    ducked = true;
                    double volume = decoder.volume - 12.0;

                    decoder.setVolume(volume);
                    AndroidDecoder.LOG.info(String.format("ducked volume to %f dB", volume));
                }

                break;
        }
    }
}
