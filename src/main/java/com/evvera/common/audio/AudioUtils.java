package com.evvera.common.audio;

import android.media.AudioFormat;

public class AudioUtils {

    /** Bytes per second of PCM audio in the given AudioFormat encoding. */
    public static int getByteRate(int sampleRate, int channels, int audioFormat) {
        int bytesPerSample = audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
        return sampleRate * channels * bytesPerSample;
    }
}
