/*
 * Starts the app under Robolectric the way the host would: the unlocker is installed, the main
 * service is bound, the main activity is set up and the looper is settled. It then prints what
 * results instead of asserting it. The output lists each top-level preference with its summary and
 * a disabled mark, then the latest alert dialog's title, message and non-empty positive and
 * negative buttons. It also prints the class of the default uncaught exception handler, and the
 * title and text of every posted notification.
 */
package com.evvera.android.airbubble;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric as Android would and prints what the screen, any dialog and the
 * notification show. Not a test by name: run it with `mvn -q test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    @SuppressWarnings("deprecation")
    public void launch() throws Exception {
        // The unlocker and the main service are registered before the activity is created, so any
        // binding the activity does on creation can reach them.
        Host.installUnlocker();
        Host.startMainService();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Lets background tasks post their results, so the screen and dialog printed below reflect
        // them.
        Host.settle();

        System.out.println("== screen: " + activity.getTitle());
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            System.out.println("  " + p.getTitle() + (p.getSummary() == null ? "" : " | " + p.getSummary())
                    + (p.isEnabled() ? "" : " (disabled)"));
        }
        // This is null when no dialog has been shown, and then the dialog section is skipped.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("== dialog: " + shadow.getTitle() + "\n  " + shadow.getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                // Buttons that are missing or have empty text are left out of the output.
                if (button != null && button.getText().length() > 0)
                    System.out.println("  [" + button.getText() + "]");
            }
        }
        // Prints the class of the crash reporter that the app installed as the default uncaught
        // exception handler.
        System.out.println("== crash reporter: " + Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
