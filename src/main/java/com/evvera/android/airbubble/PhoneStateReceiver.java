/*
 * Mutes the decoder when a phone-state broadcast reports ringing. This happens only if the
 * "mute_on_phone_call" preference is on (it defaults to off) and the service has a server. The
 * receiver never unmutes.
 */
package com.evvera.android.airbubble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

class PhoneStateReceiver extends BroadcastReceiver {
    final MainService service;
    PhoneStateReceiver(MainService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if(!sp.getBoolean("mute_on_phone_call", false))
            return;

        Bundle extras = intent.getExtras();
        // Broadcasts without extras carry no call state and are ignored.
        if(extras == null)
            return;

        if (extras.getString(TelephonyManager.EXTRA_STATE).equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
            // Muting is skipped while the service has no server.
            if(service.server != null) {
                service.getDecoder().setMute(true);
            }
        }
    }
}
