/*
 * Posted by ServiceStatusCallback, it rewrites the text of the foreground notification for a
 * decoder state. State 0 shows the playing string filled with the stream name, and state 1 shows
 * the idle string.
 */
package com.evvera.android.airbubble;

import android.app.NotificationManager;
import android.content.Context;

class NotificationUpdater implements Runnable {
    final ServiceStatusCallback outer;
    private final int status;
    private final String name;

    NotificationUpdater(ServiceStatusCallback outer, int status, String name) {
        this.outer = outer;
        this.status = status;
        this.name = name;
    }

    @Override
    public void run() {
        String statusStr;
        switch(status) {
            case 0:
                statusStr = String.format(outer.service.getString(R.string.playing), name);
                break;
            case 1:
                statusStr = outer.service.getString(R.string.idle);
                break;
            // Any other state returns without touching the notification, so the previous text
            // stays.
            default:
                return;
        }
        outer.service.notificationBuilder.setContentText(statusStr);

        NotificationManager nm = (NotificationManager) outer.service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing the foreground_service_started id replaces the existing notification instead of
        // adding a second one.
        nm.notify(R.string.foreground_service_started, outer.service.notificationBuilder.build());
    }
}
