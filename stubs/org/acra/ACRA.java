// Stand-in for the crash reporter library (a fork of ACRA) that no registry serves.
package org.acra;

import android.app.Application;

public final class ACRA {
    public static final String LOG_TAG = "ACRA";

    static ACRAConfiguration config;

    public static ACRAConfiguration getNewDefaultConfig(Application app) {
        return new ACRAConfiguration();
    }

    public static void setConfig(ACRAConfiguration c) {
        config = c;
    }

    /** Makes the reporter the default uncaught-exception handler; the previous one follows it. */
    public static void init(Application app) {
        ErrorReporter reporter = ErrorReporter.getInstance();
        reporter.app = app;
        reporter.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(reporter);
    }

    public static ErrorReporter getErrorReporter() {
        return ErrorReporter.getInstance();
    }
}
