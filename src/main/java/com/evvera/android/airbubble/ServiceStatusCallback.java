/*
 * Decoder listener for MainService. It posts each state change to the service handler as a
 * NotificationUpdater, so the notification is rebuilt on that handler's thread. Volume and mute
 * changes are ignored.
 */
package com.evvera.android.airbubble;

import com.evvera.decoder.base.AbstractDecoder;

class ServiceStatusCallback implements AbstractDecoder.DecoderListener {
    final MainService service;

    ServiceStatusCallback(MainService service) {
        this.service = service;
    }


    @Override
    public void onStateChanged(String name, int newState) {
        service.handler.post(new NotificationUpdater(this, newState, name));
    }

    @Override
    public void onVolumeChanged(double volume) {

    }

    @Override
    public void onMuteChanged(boolean muted) {

    }
}
