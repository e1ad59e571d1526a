/*
 * Stands in for the Android system in tests. It creates services through Robolectric and registers
 * their binders, so bindService calls from the application reach those instances. It also makes
 * the unlocker package look installed. settle pumps the main looper while other threads finish
 * their work.
 */
package com.evvera.android.airbubble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.evvera.android.utils.unlocker.UnlockerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The host's part that Android would do: services created and bound, the unlocker app installed. */
final class Host {
    /**
     * The component that unlocker bindings must target; installUnlocker registers its package as
     * installed.
     */
    static final ComponentName UNLOCKER = new ComponentName("com.evvera.android.airbubble.unlocker",
            "com.evvera.android.utils.unlocker.UnlockerService");

    static MainService startMainService() {
        Application app = RuntimeEnvironment.getApplication();
        MainService service = Robolectric.setupService(MainService.class);
        // Maps an intent for MainService to this instance's binder, so a bindService call connects
        // to the very service returned.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MainService.class),
                new ComponentName(app, MainService.class), service.onBind(null));
        return service;
    }

    static void installUnlocker() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = UNLOCKER.getPackageName();
        // Registering a bare PackageInfo is enough for package manager lookups to find the
        // unlocker package.
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent intent = new Intent().setComponent(UNLOCKER);
        // Each call binds the intent to a newly set up UnlockerService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, UNLOCKER,
                Robolectric.setupService(UnlockerService.class).onBind(intent));
    }

    /** Runs the main looper until background tasks have posted their results. */
    static void settle() throws InterruptedException {
        // Ten rounds of idling plus a 50 ms sleep give other threads about half a second to post.
        // The final idle runs whatever they posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
