package com.evvera.android.airbubble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.logging.Logger;

/**
 * Main screen: status line, mute toggle, volume, settings, about and quit. It starts MainService
 * and binds to it through MainServiceConnection.
 */
public class MainActivity extends PreferenceActivity {
    static final Logger log = Logger.getLogger(MainActivity.class.getName());

    MainService service;
    private MainServiceConnection connection;

    public static boolean isLogToFile(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("log_to_file", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main);

        App app = (App) getApplication();
        app.setActivityTitle(this);
        app.checkExpired(this);

        // Enabled by ActivityStartCallback once the service has a decoder to mute.
        findPreference("mute").setEnabled(false);
        findPreference("mute").setOnPreferenceClickListener(new StopPlaybackClickListener(this));
        findPreference("quit").setOnPreferenceClickListener(new UpdateClickListener(this));

        new Handler().post(new RefreshRunnable(this));
    }

    void startMainService() {
        Intent intent = new Intent(this, MainService.class);
        startService(intent);
        connection = new MainServiceConnection(this);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    void setStatus(String status) {
        findPreference("status").setSummary(status);
    }

    @Override
    protected void onDestroy() {
        if (connection != null)
            unbindService(connection);
        super.onDestroy();
    }

    /**
     * Handed to the service when it is connected; its listeners reach this activity through it.
     */
    class ActivityStartCallback {
        final MainActivity activity = MainActivity.this;

        ActivityStartCallback() {
            findPreference("mute").setEnabled(service != null && service.getDecoder() != null);
        }
    }
}
