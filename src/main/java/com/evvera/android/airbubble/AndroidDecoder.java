/*
 * Plays a network audio stream through an AudioTrack on one background thread, with the decoding
 * done by native methods from the "decoder" library. startDecoding opens a native session and
 * submits run() to a single-thread executor. run() pulls chunks with decodeGetAudioChunk and
 * writes them to the track until the volatile decoding flag clears. Other threads steer the loop
 * only through volatile flags: reconfigure rebuilds the track, flushPending empties the track and
 * native buffers. stopDecoding clears decoding, aborts the native side and waits on stopLatch,
 * which run()'s finally block counts down after releasing everything.
 */
package com.evvera.android.airbubble;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;

import com.evvera.android.utils.AudioFocusHelper;
import com.evvera.common.audio.AudioUtils;
import com.evvera.decoder.base.AbstractDecoder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

public class AndroidDecoder extends AbstractDecoder implements SharedPreferences.OnSharedPreferenceChangeListener, Runnable {
	static final Logger LOG = Logger.getLogger(AndroidDecoder.class.getName());
	private Context context;

	/**
	 * Runs tasks one at a time, so a second submitted run() waits until the first returns.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Future<?> decodeTask;

	/**
	 * Assigned before decoding is cleared; both are volatile, so a loop that sees decoding false
	 * also sees this latch.
	 */
	private volatile CountDownLatch stopLatch;
	private volatile boolean flushPending = false;
	private volatile boolean decoding = false;
	/**
	 * The loop also sets this true on entry, so its first iteration always builds a track.
	 */
	private volatile boolean reconfigure = true;
	private AudioFocusHelper audioFocusHelper;

	static {
		try {
			System.loadLibrary("decoder");
		} catch (UnsatisfiedLinkError e) {
			LOG.severe("cannot load native lib: " + e);
			// Rethrown, so the class fails to initialize without the native library.
			throw e;
		}
	}

	public AndroidDecoder(Context context) {
		this.context = context;

		// AudioFocusHelper is only available in Android API level >= 8
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// Stays null below API 8; every later use checks for null.
			audioFocusHelper = new AudioFocusHelper(this.context, new AudioFocusListener(this));
		}
	}

	@Override
	public int startDecoding(String sourceId, byte[] aesKey, byte[] aesIV, String networkHost, int networkPort,
			int controlPort, int timingPort) throws Exception {
		int sessionId;

		int startFill = SettingsActivity.getStartFill(context);

		sessionId = decodeInit(aesKey, aesIV, networkHost, networkPort, controlPort, timingPort, startFill);
		// Zero marks failure; no thread is started and decoding stays false.
		if (sessionId == 0)
			throw new Exception("decodeInit failed");

		this.sourceId = sourceId;

		// Set before submit, so isDecoding is true at once and the loop condition holds when the
		// thread starts.
		decoding = true;
		decodeTask = executor.submit(this);
		return sessionId;
	}

	@Override
	public void run() {
		LOG.info("decoder task thread started");

		int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		int sampleRateInHz = 44100;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		AudioTrack audioTrack = null;

		Thread.currentThread().setName("Decoder");
		try {
			// A failure here is only logged; decoding continues at normal priority.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		} catch (Exception e) {
			LOG.warning("cannot set decoder thread priority to THREAD_PRIORITY_URGENT_AUDIO: " + e);
		}

		// Bytes per second; the buffer size below scales it by ms/1000.
		// At 176400 bytes/s and 300 ms that gives 52920 bytes, already a multiple of 4.
		int byteRate = AudioUtils.getByteRate(sampleRateInHz, 2, audioFormat);

		// One second of audio (176400 bytes at 44.1 kHz, 16-bit stereo); the native call fills
		// part of it and returns the byte count.
		byte[] audioChunk = new byte[byteRate];
		PowerManager.WakeLock wl = null;

		// Read once at thread start; the lock is released in the finally block.
		if (SettingsActivity.isKeepScreenOn(context)) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getName());
			wl.acquire();
		}

		try {
			// Callbacks only set flags or poke the native side; the loop acts on them at the top
			// of its next iteration.
			PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

			// audio buffer loop
			reconfigure = true;
			while (decoding) {
				if (reconfigure) {
					reconfigure = false;

					// The old track is stopped and released before the new one is created.
					if (audioTrack != null) {
						audioTrack.stop();
						audioTrack.release();
					}

					// create new AudioTrack according to new buffer size
					int bufferSizeMs = SettingsActivity.getBufferSizeMs(context);

					// round up to a whole number of 16-bit stereo frames
					int bufferSizeInBytes = (int) Math.ceil(byteRate * bufferSizeMs / 1000.0f);
					// Example: at 125 ms the ceiling gives 22050 bytes, remainder 2, so this loop
					// raises it to 22052.
					while ((bufferSizeInBytes % 4) != 0) {
						bufferSizeInBytes++;
					}

					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig, audioFormat,
							bufferSizeInBytes, AudioTrack.MODE_STREAM);
					audioTrack.play();

					// state 0: decoding
					notifyStateChanged(0);
					if (audioFocusHelper != null)
						audioFocusHelper.requestFocus();

					// A fresh track forces a flush, so the native buffers are emptied along with
					// it.
					flushPending = true;
					LOG.info(String.format("created AudioTrack buffer size: %dms (%d bytes)", bufferSizeMs,
							bufferSizeInBytes));
				}

				// Flushing happens only on this thread; requestFlush from other threads just sets
				// the flag.
				if (flushPending) {
					flushPending = false;
					audioTrack.flush();
					decodeFlush();
				}

				// A zero or negative count writes nothing. In stream mode write blocks while the
				// track is full, so playback sets the loop's pace.
				int len = decodeGetAudioChunk(audioChunk);
				if (len > 0) {
					audioTrack.write(audioChunk, 0, len);
				}
			}
		} catch (Throwable e) {
			// Catching Throwable means native or track errors still reach the cleanup below.
			LOG.severe("decode loop failed: " + e);
			e.printStackTrace();
		} finally {
			// This also runs after an error, so the loop ends stopped with its track and native
			// session released. release() stops the track first.
			decoding = false;
			if (audioTrack != null)
				audioTrack.release();

			decodeClose();
			// state 1: stopped
			notifyStateChanged(1);

			// Null when the loop ended on its own, without a stopDecoding call.
			if (stopLatch != null)
				stopLatch.countDown();

			// The listener is unregistered, so preference changes after exit no longer touch a
			// closed session.
			PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);

			if (wl != null && wl.isHeld()) {
				wl.release();
			}

			LOG.info("decoder task thread exit");
		}
	}

	@Override
	public void requestFlush() {
		this.flushPending = true;
	}

	@Override
	public void setVolume(double volumeDB) {
		super.setVolume(volumeDB);
		// The base class records the value and notifies listeners, then the native side applies
		// it.
		decodeSetVolume(volumeDB);
	}

	@Override
	public void stopDecoding() throws InterruptedException {
		// Does nothing when not decoding, so repeated calls are harmless.
		if (decoding) {
			LOG.info("stopping decode task...");

			stopLatch = new CountDownLatch(1);
			decoding = false;

			decodeAbort();
			// Clears any pending interrupt on the calling thread so await does not throw at once;
			// an interrupt during the wait is rethrown.
			Thread.interrupted();

			try {
				// Returns once run()'s finally block has released the track and native session.
				stopLatch.await();
			} catch (InterruptedException e) {
				LOG.warning("got InterruptedException while waiting for decode task to stop");
				throw e;
			}
			LOG.info("stopped decode task");
		}
	}

	@Override
	public void setMute(boolean flag) {
		super.setMute(flag);
		decodeSetMute(flag);
		// Focus is requested again on unmute only while decoding (state 0).
		if (!flag && audioFocusHelper != null && getState() == 0)
			audioFocusHelper.requestFocus();
	}

	private native int decodeInit(byte[] key, byte[] iv, String host, int port, int controlPort, int timingPort,
			int startFill);

	private native int decodeGetAudioChunk(byte[] audioChunk);

	private native int decodeClose();

	private native void decodeAbort();

	private native void decodeFlush();

	private native void decodeSetMute(boolean flag);

	private native void decodeSetVolume(double volume);

	private native void decodeSetStartFill(int startFill);

	@Override
	public boolean isDecoding() {
		return decoding;
	}

	// 0 while decoding, 1 when stopped
	@Override
	public int getState() {
		return isDecoding() ? 0 : 1;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A buffer size change only flags a track rebuild. A start fill change is pushed to the
		// native side on the notifying thread, then the buffers are flushed.
		if ("buffer_size_ms".equals(key)) {
			LOG.info("buffer size change event");
			reconfigure = true;
		} else if ("start_fill".equals(key)) {
			LOG.info("start fill change event");
			decodeSetStartFill(SettingsActivity.getStartFill(context));
			requestFlush();
		}
	}
}
