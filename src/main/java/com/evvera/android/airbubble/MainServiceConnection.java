/*
 * Binds MainActivity to the local MainService. On connect it stores the service in the activity,
 * schedules a start, and starts the service with a new ActivityStartCallback. On disconnect it
 * clears the reference, and the other handlers check that reference before using it.
 */
package com.evvera.android.airbubble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainServiceConnection implements ServiceConnection {
    final MainActivity activity;
    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        MainActivity.log.info("service connected");
        activity.service = ((MainService.LocalBinder)binder).getService();
        // A start is scheduled before start is called; AboutDialogCallback.onSuccess later cancels
        // this scheduled start.
        activity.service.scheduleStart();
        activity.service.start(activity.new ActivityStartCallback());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MainActivity.log.info("service disconnected");
        activity.service = null;
    }
}
