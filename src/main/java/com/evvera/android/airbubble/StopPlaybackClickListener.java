/*
 * Preference click handler that toggles the decoder's mute when a service is bound. The click is
 * reported as handled even when no service is bound.
 */
package com.evvera.android.airbubble;

import android.preference.Preference;

class StopPlaybackClickListener implements Preference.OnPreferenceClickListener {
	final MainActivity activity;
	StopPlaybackClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
        if(activity.service != null) {
		    activity.service.getDecoder().toggleMute();
        }

		return true;
	}
}
