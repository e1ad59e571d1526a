// Stand-in for the crash reporter library (a fork of ACRA under packed names) that no registry serves.
package org.acra;

import android.app.Application;

public final class ACRA {
    public static final String LOG_TAG = "ACRA";

    static b_2 config;

    public static b_2 getNewDefaultConfig(Application app) {
        return new b_2();
    }

    public static void setConfig(b_2 c) {
        config = c;
    }

    /** Makes the reporter the default uncaught-exception handler; the previous one follows it. */
    public static void init(Application app) {
        ErrorReporter reporter = ErrorReporter.a();
        reporter.app = app;
        reporter.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(reporter);
    }

    public static ErrorReporter getErrorReporter() {
        return ErrorReporter.a();
    }
}
