/*
 * Checks MainService under Robolectric. Once started and settled, it runs in the foreground with
 * an "Idle" notification, has no decoder, and neither shows a toast nor stops itself. A
 * phone-state broadcast saying the phone is ringing mutes the decoder only after the
 * mute_on_phone_call preference is set. The second test takes its decoder and server from
 * AirPlayTest.Context, and stops the server in finally so it stops even when an assertion fails.
 */
package com.evvera.android.airbubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.evvera.airplay.AirPlayServer;
import com.evvera.airplay.AirPlayTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void runsInForegroundAndPassesIntegrityCheck() throws Exception {
        MainService service = Host.startMainService();
        Host.settle();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification id is the string resource id foreground_service_started.
        assertEquals(R.string.foreground_service_started, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Idle", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(service.getDecoder());
        // No toast and no stopped service show that startup did not end by shutting the service
        // down.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void ringingMutesOnlyWhenSet() throws Exception {
        MainService service = Host.startMainService();
        AirPlayTest.Context context = new AirPlayTest.Context();
        service.decoder = context.getSession();
        service.server = new AirPlayServer(context, "Test");
        try {
            Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
            app.sendBroadcast(ringing);
            // Broadcast receivers run on the main looper, so idling delivers the broadcast before
            // the check.
            shadowOf(Looper.getMainLooper()).idle();
            // Without the preference, ringing leaves the decoder unmuted.
            assertFalse(service.decoder.muted);

            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mute_on_phone_call", true).commit();
            // With the preference on, an idle phone state still leaves mute off; only the ringing
            // broadcast after it mutes.
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(service.decoder.muted);
            app.sendBroadcast(ringing);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(service.decoder.muted);
        } finally {
            service.server.stop();
        }
    }
}
