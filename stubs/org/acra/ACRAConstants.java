// Stand-in for the crash reporter library (a fork of ACRA) that no registry serves.
package org.acra;

public final class ACRAConstants {
    /** The default report fields. */
    public static final ReportField[] DEFAULT_REPORT_FIELDS = { ReportField.USER_CRASH_DATE, ReportField.APP_VERSION_NAME,
            ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.STACK_TRACE, ReportField.CUSTOM_DATA };
}
