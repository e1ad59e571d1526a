/*
 * Tests the main screen with the main service bound through Host. The status and mute preferences
 * follow the decoder, and an unpaid start leads through two dialogs to the store listing. The
 * settings and about items open their screens, and both quitting and the trial's end stop the
 * service and schedule a task one second ahead. A paid unlocker suppresses the dialog and the
 * trial end. The last test runs ServiceUnbindTask.handleResult against stub unlocker proxies that
 * return given statuses or throw RemoteException.
 */
package com.evvera.android.airbubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.Preference;

import com.evvera.android.utils.ResultCallback;
import com.evvera.android.utils.ServiceContract;
import com.evvera.android.utils.ServiceUnbindTask;
import com.evvera.android.utils.unlocker.UnlockerService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class MainActivityTest {
    final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * open keeps an existing service, so a test can start the service and wire in a decoder before
     * opening the activity.
     */
    MainService service;
    MainActivity activity;

    void open() throws Exception {
        Host.installUnlocker();
        if (service == null)
            service = Host.startMainService();
        activity = Robolectric.setupActivity(MainActivity.class);
        Host.settle();
    }

    Preference pref(String key) {
        return activity.findPreference(key);
    }

    void click(String key) {
        // Calls the click listener directly instead of clicking a view.
        pref(key).getOnPreferenceClickListener().onPreferenceClick(pref(key));
    }

    void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unpaid() {
        UnlockerService.setPaid(false);
    }

    @Test
    public void idleWithoutDecoderAndUnpaidLeadsToTheStore() throws Exception {
        open();
        assertEquals("Idle", pref("status").getSummary());
        assertFalse(pref("mute").isEnabled());
        assertFalse(app.isLicensed());

        // An unpaid start shows a dialog. Its positive button opens a second dialog, whose
        // positive button starts the store listing.
        AlertDialog unpaid = ShadowAlertDialog.getLatestAlertDialog();
        clickPositive(unpaid);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(unpaid, info);
        clickPositive(info);
        assertEquals("market://details?id=com.evvera.android.airbubble.unlocker",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void decoderStateMuteAndVolumeReachScreenAndNotification() throws Exception {
        // The decoder is set on the service before open runs, and open reuses this service because
        // the field is no longer null.
        service = Host.startMainService();
        AndroidDecoder decoder = new AndroidDecoder(app);
        service.decoder = decoder;
        // Decoder events reach the service through this callback, and from there they reach the
        // screen and the notification.
        decoder.addListener(new ServiceStatusCallback(service));
        open();
        assertTrue(pref("mute").isEnabled());

        click("mute");
        assertEquals("Muted", pref("mute").getSummary());
        decoder.setVolume(-20);
        assertEquals("", pref("volume").getSummary());

        decoder.startDecoding("iTunes", new byte[16], new byte[16], "96", 6001, 6002, 6000);
        // The state arrives from the decoder's thread, so the test runs up to 50 settle rounds
        // while it waits for the status text.
        for (int i = 0; i < 50 && !"Playing from iTunes".equals(pref("status").getSummary()); i++)
            Host.settle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The foreground notification is posted under the string resource id
        // foreground_service_started.
        Notification notification = shadowOf(nm).getNotification(R.string.foreground_service_started);
        assertEquals("Playing from iTunes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        decoder.stopDecoding();
        Host.settle();
        assertEquals("Idle", pref("status").getSummary());
    }

    @Test
    public void settingsAndAboutOpenAndQuitStopsServiceAndPostsExit() throws Exception {
        open();
        for (Class<?> screen : new Class<?>[] { SettingsActivity.class, AboutActivity.class }) {
            // Positions 3 and 4 in the preference list open the settings and about screens.
            activity.getPreferenceScreen().onItemClick(null, null, screen == SettingsActivity.class ? 3 : 4, 0);
            assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        click("quit");
        assertTrue(activity.isFinishing());
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Quitting leaves a task on the main looper due one second from now.
        assertEquals(SystemClock.uptimeMillis() + 1000,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void paidUnlockerLicensesAndCancelsTrialEnd() throws Exception {
        UnlockerService.setPaid(true);
        open();
        assertTrue(app.isLicensed());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Ten minutes of looper time passes the trial end; with a paid unlocker, no toast follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Host.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void trialEndStopsServiceShowsToastAndPostsExit() throws Exception {
        open();
        // In an unpaid run, the same ten minutes stops the service and shows a single toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Host.settle();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).runToNextTask(); // ResetRunnable, 100 ms after the toast
        assertTrue(app.isActivityMarked());
        assertEquals(SystemClock.uptimeMillis() + 1000,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void unlockerStatusBranches() {
        // Status 1 is the proxy's success status and 2 its failure status. Status 32 succeeds
        // under threshold 64 but not under 16, while 64 and 5 fail under 64.
        int[][] cases = { // status, threshold, 1 = success expected
            { 1, 64, 1 }, { 2, 64, 0 }, { 64, 64, 0 }, { 32, 64, 1 }, { 5, 64, 0 }, { 32, 16, 0 } };
        for (int[] c : cases)
            assertEquals("status " + c[0], c[2] == 1, succeeds(proxy(c[0], c[1], false), c[0]));
        // Every call on this proxy throws RemoteException.
        ServiceContract.ServiceProxy broken = proxy(0, 64, true);
        int[] queried = new int[1];
        // An anonymous subclass calls queryServiceStatus from its instance initializer. With the
        // throwing proxy it yields 32, and handleResult with 5 still succeeds.
        new ServiceUnbindTask(null, broken, new ResultCallback()) {{ queried[0] = queryServiceStatus(); }};
        assertEquals(32, queried[0]);
        assertTrue(succeeds(broken, 5));
    }

    /**
     * The result is read right after handleResult returns, so only a synchronous call to onSuccess
     * counts.
     */
    static boolean succeeds(ServiceContract.ServiceProxy proxy, int status) {
        boolean[] success = new boolean[1];
        new ServiceUnbindTask(new MainServiceConnection(null), proxy, new ResultCallback() {
            @Override
            public void onSuccess() {
                success[0] = true;
            }
        }).handleResult(status);
        return success[0];
    }

    static ServiceContract.ServiceProxy proxy(int status, int threshold, boolean broken) {
        // The success (1) and failure (2) statuses are fixed, while status and threshold come from
        // the arguments; a broken proxy throws from every getter.
        return new ServiceContract.ServiceProxy.Stub() {
            public int getStatus() throws RemoteException {
                return answer(status);
            }

            public int getStatusThreshold() throws RemoteException {
                return answer(threshold);
            }

            public int getSuccessStatus() throws RemoteException {
                return answer(1);
            }

            public int getFailureStatus() throws RemoteException {
                return answer(2);
            }

            int answer(int value) throws RemoteException {
                if (broken)
                    throw new RemoteException("gone");
                return value;
            }
        };
    }
}
