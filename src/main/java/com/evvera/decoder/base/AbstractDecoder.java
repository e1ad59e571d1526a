/*
 * Base for audio decoders: keeps the mute flag, the volume in dB and a listener list, and fans out
 * state, mute and volume changes to every listener. Subclasses supply start, stop, flush and
 * state; setMute and setVolume can be overridden but call up here to record and notify. State
 * values are subclass-defined, such as 0 for decoding and 1 for stopped.
 */
package com.evvera.decoder.base;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDecoder {

	protected String sourceId;

	private List<DecoderListener> listeners = new ArrayList<DecoderListener>();
	public boolean muted = false;
	public double volume = 0.0;

	public abstract int startDecoding(String sourceId, byte[] key, byte[] iv, String networkHost, int networkPort,
			int controlPort, int timingPort) throws Exception;

	public abstract void stopDecoding() throws InterruptedException;

	public abstract void requestFlush();

	public abstract boolean isDecoding();

	public abstract int getState();

	public void setVolume(double volumeDb) {
		volume = volumeDb;
		notifyVolumeChanged(volumeDb);
	}

	public void toggleMute() {
		setMute(!muted);
	}

	public void setMute(boolean flag) {
		// Each mute change, toggleMute included, first requests a flush from the subclass.
		requestFlush();
		muted = flag;
		notifyMuteChanged(flag);
	}

	/**
	 * A new listener immediately gets the current state, mute and volume; sourceId is null until a
	 * subclass sets it.
	 */
	public void addListener(DecoderListener audioStateListener) {
		listeners.add(audioStateListener);

		// catch listener up with state
		audioStateListener.onStateChanged(sourceId, getState());
		audioStateListener.onMuteChanged(muted);
		audioStateListener.onVolumeChanged(volume);

	}

	protected void notifyStateChanged(int state) {
		for (DecoderListener listener : listeners)
			listener.onStateChanged(sourceId, state);
	}

	protected void notifyMuteChanged(boolean flag) {
		for (DecoderListener listener : listeners)
			listener.onMuteChanged(flag);
	}

	protected void notifyVolumeChanged(double volume) {
		for (DecoderListener listener : listeners)
			listener.onVolumeChanged(volume);
	}

	public void removeListener(DecoderListener audioStateListener) {
		listeners.remove(audioStateListener);
	}

	public interface DecoderListener {

		void onVolumeChanged(double volumeDb);

		void onStateChanged(String sourceId, int state);

		void onMuteChanged(boolean muted);
	}

}
