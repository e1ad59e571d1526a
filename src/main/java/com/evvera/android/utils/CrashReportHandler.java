/*
 * Decides the fate of a throwable passed to the ACRA exception filter: matched known causes either
 * end the app after showing a message or are dropped with true, and false is returned only when
 * nothing matches. filter tests its cases in order and the first match wins, so an earlier broad
 * check hides later ones. Several drop rules test only the device build and ignore the throwable,
 * so on those devices every throwable reaching them is dropped. reportAndExit logs the stack
 * trace, starts ExitNotifierThread to show the message, waits, then kills the process.
 */
package com.evvera.android.utils;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

import org.acra.ACRA;
import org.acra.ErrorReporter;

public class CrashReportHandler implements ErrorReporter.ExceptionFilter {
   private static final Logger LOG = Logger.getLogger(CrashReportHandler.class.getName());

    protected void reportAndExit(Throwable th, String message) {
        LOG.severe(Log.getStackTraceString(th));
        // The default handler is cleared before waiting, so any further uncaught exception during
        // the wait does not go back through the handler that was installed before.
        Thread.setDefaultUncaughtExceptionHandler(null);
        new ExitNotifierThread(this, message).start();
        // The five-second sleep gives the notifier thread time to show its toast; an interrupt
        // only cuts the wait short, and the process is still killed.
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            Log.e(ACRA.LOG_TAG, "Error : ", e);
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    // known crash causes either end the app with a message or are ignored
    @Override
    public boolean filter(Throwable th) {
        // This is checked first, so an OutOfMemoryError always gets the memory message.
        if (th instanceof OutOfMemoryError) {
            reportAndExit(th, "Running out of memory");
            return true;
        }
        else if (th instanceof LinkageError || th instanceof Resources.NotFoundException) {
            // LinkageError includes NoClassDefFoundError, so one thrown directly gets the
            // broken-install message here; only one wrapped as a cause reaches the next branch.
            reportAndExit(th,
                String.format(BaseApplication.getInstance().getString(R.string.broken_install), th));
            return true;
        }
        else if (th.getCause() instanceof NoClassDefFoundError) {
            reportAndExit(th, String.format(BaseApplication.getInstance().getString(R.string.broken_android_rom), th.getCause()));
            return true;
        }
        else if (th.toString().contains(
                        "Unable to instantiate service com.evvera.android.utils.unlocker.UnlockerService")) {
            // ignored
            return true;
        }
        else if (th.toString().contains("eglConfig not initialized") ||
                th.toString().contains("eglCreateContext failed") ||
                th.toString().contains("EGL_NOT_INITIALIZED")) {
            reportAndExit(th, BaseApplication.getInstance().getString(R.string.broken_hardware_accel));
            return true;
        }
        else if (th.toString().contains("finalize() timed out") ||
                th.toString().contains("No permission to modify given thread") ||
                th.toString().contains("Could not read input channel file descriptors from parcel") ||
                (th.toString().contains("Calling startActivity() from outside of an Activity context") && Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) ||
                (("full_m805_892x_evm".equals(Build.PRODUCT) || "rk29sdk".equals(Build.PRODUCT) || "rk29sdk".equals(Build.BOARD) || "rk30sdk".equals(Build.BOARD)) && !"imito am801".equals(Build.MODEL)) ||
                "f04ref".equals(Build.PRODUCT) ||
                "f11ref".equals(Build.PRODUCT) ||
                ("picasso".equals(Build.BOARD) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) ||
                (Build.FINGERPRINT != null && Build.FINGERPRINT.contains("JRN84D"))
                ) {
            // ignored
            return true;
        }
        else if (th instanceof IOException && th.toString().contains("No space left on device")) {
            reportAndExit(th, BaseApplication.getInstance().getString(R.string.no_space_left_on_device));
            return true;
        }
        else if (th.toString().contains("EGL_BAD_ALLOC")) {
            reportAndExit(th, BaseApplication.getInstance().getString(R.string.egl_bad_alloc));
            return true;
        }
        else if (th.toString().contains("Failed to register input channel") ||
                th.toString().contains("InputChannel is not initialized") ||
                th.toString().contains("Failed to unregister input channel")
                ) {
            reportAndExit(th, BaseApplication.getInstance().getString(R.string.failed_to_register_input_channel));
            return true;
        }
        else if (th instanceof NullPointerException) {
            // For a NullPointerException the full stack trace text is searched; if neither marker
            // is found, the throwable falls through to the checks after this block.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            th.printStackTrace(pw);
            String stackTrace = sw.toString();

            if (stackTrace.contains("licensing")) {
                // ignored
                return true;
            }
            else if (stackTrace.contains("updateProgressBars")) {
                reportAndExit(th, BaseApplication.getInstance().getString(R.string.updateprogressbar_npe));
                return true;
            }
        }

        // Only a plain RuntimeException, not a subclass, that wraps a cause is dropped here.
        if (th.getClass() == RuntimeException.class && th.getCause() != null) {
            return true;
        }

        // On API levels from HONEYCOMB through HONEYCOMB_MR2, every throwable that gets this far
        // is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2 ) {
            return true;
        }

        return false;
    }
}
