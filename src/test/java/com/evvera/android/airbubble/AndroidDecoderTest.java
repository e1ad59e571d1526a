/*
 * Drives an AndroidDecoder end to end under Robolectric. Datagrams carrying little-endian 16-bit
 * samples after a 12-byte header go to the port that startDecoding returns. A shadow AudioTrack
 * listener copies every buffer the track is given into written, and play reads back the first
 * sample. The test checks that sample against volume changes, a settings change that makes the
 * decoder report a new state, and audio focus changes that duck or mute it. Each step depends on
 * the state the previous one left, so they must run in this order.
 */
package com.evvera.android.airbubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.evvera.decoder.base.AbstractDecoder;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AndroidDecoderTest {
    /**
     * The decoder listener adds to this list while the test thread polls it in await, so a
     * copy-on-write list lets both sides work without locking.
     */
    final List<Integer> states = new CopyOnWriteArrayList<>();
    /**
     * Shared by the audio listener and play; both the writes and the reset lock on the stream
     * itself.
     */
    final ByteArrayOutputStream written = new ByteArrayOutputStream();

    /**
     * Polls every 50 ms for at most 100 tries, about five seconds, then asserts the condition, so
     * a timeout fails the test instead of hanging it.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /** Sends one RTP datagram with the given samples and returns what the AudioTrack was given. */
    short play(int port, short... samples) throws Exception {
        synchronized (written) {
            written.reset();
        }
        // The first 12 bytes stay zero as the header. Each sample follows in little-endian order,
        // so 1000 (0x03E8) is written as the bytes E8 03.
        ByteBuffer packet = ByteBuffer.allocate(12 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        packet.position(12);
        for (short s : samples)
            packet.putShort(s);
        try (DatagramSocket socket = new DatagramSocket()) {
            // a flush still pending on the decoder thread drops it, so it is sent again after a second
            for (int i = 0; i < 100 && written.size() == 0; i++) {
                // Sends on tries 0, 20, 40, 60 and 80, which is about once a second, until the
                // listener has received some data.
                if (i % 20 == 0)
                    socket.send(new DatagramPacket(packet.array(), packet.capacity(), InetAddress.getLoopbackAddress(), port));
                Thread.sleep(50);
            }
        }
        // Waits until every byte of the packet has arrived, so the sample read back comes from a
        // complete write.
        await(() -> written.size() >= 2 * samples.length);
        // Only the first sample written is returned; the others matter here only through the byte
        // count.
        return ByteBuffer.wrap(written.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
    }

    @Test
    public void playsDatagramsAndFollowsSettingsAndAudioFocus() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (written) {
                written.write(data, 0, data.length);
            }
        });
        AndroidDecoder decoder = new AndroidDecoder(app);
        decoder.addListener(new AbstractDecoder.DecoderListener() {
            public void onVolumeChanged(double volumeDb) {}
            public void onStateChanged(String sourceId, int state) { states.add(state); }
            public void onMuteChanged(boolean muted) {}
        });
        // The returned value is the local port that datagrams must be sent to.
        int port = decoder.startDecoding("iTunes", new byte[16], new byte[16], "96 352", 6001, 6002, 6000);
        assertTrue(port > 0);
        // Two state reports are expected before audio is played.
        await(() -> states.size() == 2);
        // At the starting volume, a sample of 1000 plays through unchanged.
        assertEquals(1000, play(port, (short) 1000, (short) -1000));

        // A gain of -6.0206 dB is a factor of 10^(-6.0206/20), about 0.5, so 1000 plays as 500
        // within the delta of 1.
        decoder.setVolume(-6.0206);
        assertEquals(500, play(port, (short) 1000), 1);

        // Changing buffer_size_ms makes the decoder report one more state, and the test waits for
        // that report.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("buffer_size_ms", "600").commit();
        await(() -> states.size() == 3);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The decoder's focus listener is taken from the last focus request made to the shadow
        // AudioManager.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking sets the volume 12 dB below the -6.0206 already set. A factor of
        // 10^(-18.0206/20), about 0.125, turns 1000 into 125.
        assertEquals(-18.0206, decoder.volume, 1e-9);
        assertEquals(125, play(port, (short) 1000), 1);
        // Regaining focus restores the volume that was set before ducking.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(-6.0206, decoder.volume, 1e-9);
        // A transient loss without ducking mutes the decoder instead, so the sample plays as 0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(decoder.muted);
        assertEquals(0, play(port, (short) 1000));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(false, decoder.muted);

        // Once stopped, the last reported state is 1. Focus changes after that leave the set
        // volume as it was.
        decoder.stopDecoding();
        assertEquals(Integer.valueOf(1), states.get(states.size() - 1));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(-6.0206, decoder.volume, 1e-9);

        // a failing loop ends stopped and closes its native session
        port = decoder.startDecoding("iTunes", new byte[16], new byte[16], "96 352", 6001, 6002, 6000);
        // The test first waits for state 0, then applies a setting that makes the running loop
        // fail.
        await(() -> states.get(states.size() - 1) == 0);
        // A buffer size of 0 must end the loop in state 1 with decoding turned off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("buffer_size_ms", "0").commit();
        await(() -> states.get(states.size() - 1) == 1);
        assertFalse(decoder.isDecoding());
        // Binding the same port again works only if the decoder's socket has been closed;
        // otherwise the DatagramSocket constructor throws.
        new DatagramSocket(port).close();
        decoder.stopDecoding();
    }
}
