/*
 * Runs as a foreground service. onCreate posts an ongoing low-importance notification, registers
 * for phone-state broadcasts, posts a ConnectTask and builds the AirPlay server from an
 * RsaSession, whose decoder gets a ServiceStatusCallback. MainActivity reaches the instance
 * through LocalBinder and calls start, which binds to the unlocker component with a
 * RemoteServiceConnection and adds a UiStatusCallback to the decoder. scheduleStart and
 * cancelScheduledStart share the handler and the trialScheduled flag, so at most one delayed
 * trialEnd is pending. onDestroy stops the server and unregisters the receiver.
 */
package com.evvera.android.airbubble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.evvera.airplay.AirPlayServer;
import com.evvera.android.utils.ResultCallback;
import com.evvera.decoder.base.AbstractDecoder;

import java.util.logging.Logger;

/**
 * Foreground service that runs the AirPlay receiver, keeps its notification current and ends the
 * trial of an unlicensed app.
 */
public class MainService extends Service {
    private static final Logger LOG = Logger.getLogger(MainService.class.getName());
    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 ms.
     */
    private static final long TRIAL_MS = 10 * 60 * 1000;

    /**
     * This is created while the service is constructed, so it posts to the main thread's looper,
     * and both ConnectTask and trialEnd run there.
     */
    final Handler handler = new Handler();
    final ResultCallback failListener = new ServiceToastCallback(this);
    Notification.Builder notificationBuilder;
    AirPlayServer server;
    AbstractDecoder decoder;

    private PhoneStateReceiver phoneStateReceiver;
    private final ServiceStarter trialEnd = new ServiceStarter(this);
    private boolean trialScheduled = false;
    private final IBinder binder = new LocalBinder();

    class LocalBinder extends Binder {
        MainService getService() {
            return MainService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The package name serves as the channel id, and creating a channel with an id that
        // already exists does not make a second channel.
        String channelId = getPackageName();
        nm.createNotificationChannel(
                new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        notificationBuilder = new Notification.Builder(this, channelId)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.foreground_service_started))
                .setContentText(getString(R.string.idle))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_IMMUTABLE))
                .setOngoing(true);
        // The notification id is the string resource id, so a later notify with the same id
        // replaces this notification.
        startForeground(R.string.foreground_service_started, notificationBuilder.build());

        phoneStateReceiver = new PhoneStateReceiver(this);
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

        handler.post(new ConnectTask(this));

        // Any failure here is only logged and the service keeps running. server stays null, and
        // decoder stays null if the session itself failed; start and onDestroy both check for
        // these nulls.
        try {
            RsaSession session = new RsaSession(this);
            decoder = session.getSession();
            decoder.addListener(new ServiceStatusCallback(this));
            server = new AirPlayServer(session, Build.MODEL);
        } catch (Exception e) {
            LOG.severe("cannot start AirPlay receiver: " + e);
        }
    }

    /**
     * Unless the app is licensed, the service is stopped when the trial time is over.
     */
    void scheduleStart() {
        // Returns early when the app reports itself licensed, or when a trial end is already
        // pending, so repeated calls never stack a second delay.
        if (trialScheduled || ((App) getApplication()).isLicensed())
            return;
        trialScheduled = true;
        // trialEnd runs once on the handler 600000 ms later, unless cancelScheduledStart removes
        // it first.
        handler.postDelayed(trialEnd, TRIAL_MS);
    }

    void cancelScheduledStart() {
        trialScheduled = false;
        // Removes every pending post of this same trialEnd instance; clearing the flag lets
        // scheduleStart post it again.
        handler.removeCallbacks(trialEnd);
    }

    /**
     * Asks the unlocker app for the licence status and lets the activity follow the decoder.
     */
    void start(MainActivity.ActivityStartCallback callback) {
        // This names an explicit component in another package. If that app is not installed,
        // bindService finds no service and nothing connects.
        Intent intent = new Intent().setComponent(new ComponentName("com.evvera.android.airbubble.unlocker",
                "com.evvera.android.utils.unlocker.UnlockerService"));
        // The binding goes through the application context, so it does not belong to this service
        // instance.
        getApplicationContext().bindService(intent,
                new RemoteServiceConnection(this, new AboutDialogCallback(callback)), Context.BIND_AUTO_CREATE);

        // decoder is null when the session failed in onCreate; in that case the activity gets no
        // decoder updates.
        if (decoder != null)
            decoder.addListener(new UiStatusCallback(callback));
    }

    AbstractDecoder getDecoder() {
        return decoder;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same LocalBinder every time. Its getService hands back this instance
        // directly, so only callers in this process can use it.
        return binder;
    }

    @Override
    public void onDestroy() {
        // server is null when onCreate failed to build it. The receiver was registered before the
        // try, so it is always unregistered here.
        if (server != null)
            server.stop();
        unregisterReceiver(phoneStateReceiver);
        super.onDestroy();
    }
}
