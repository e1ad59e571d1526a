// Stand-in for the crash reporter library (a fork of ACRA) that no registry serves.
package org.acra;

/** Report fields. */
public enum ReportField {
    USER_CRASH_DATE, APP_VERSION_NAME, ANDROID_VERSION, PHONE_MODEL, STACK_TRACE, CUSTOM_DATA, APPLICATION_LOG
}
