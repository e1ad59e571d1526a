package com.evvera.android.airbubble;

import android.preference.Preference;

class MuteClickListener implements Preference.OnPreferenceClickListener {
	final MainActivity activity;
	MuteClickListener(MainActivity activity) {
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
