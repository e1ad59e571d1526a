/*
 * Requests permanent audio focus for the music stream and passes every later focus change to a
 * callback, together with the change before it. The helper registers itself as the listener when
 * it requests focus, so changes arrive only after requestFocus has been called.
 */
package com.evvera.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;

import java.util.logging.Logger;

@SuppressLint("NewApi")
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private static final Logger log = Logger.getLogger(AudioFocusHelper.class.getName());

	public interface FocusChangeCallback
	{
		void onFocusChanged(int previousFocus, int currentFocus);
	}
	boolean focusRequested;
	Context context; 
	
	AudioManager audioManager;
	FocusChangeCallback listener;
	/**
	 * Holds the value from the previous onAudioFocusChange call. It is -1 until the first change
	 * arrives, so the callback's first previousFocus is -1.
	 */
	int lastFocusChange = -1;

	public AudioFocusHelper(Context context, FocusChangeCallback listener) {
		this.context = context;
		this.listener = listener;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public boolean requestFocus() {
    	// Set before the request is made, so it is true even when the request is not granted.
    	focusRequested = true;
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (listener != null)
			listener.onFocusChanged(lastFocusChange, focusChange);

		lastFocusChange = focusChange;
	}
}
