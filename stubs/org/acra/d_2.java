// Stand-in for the crash reporter library (a fork of ACRA under packed names) that no registry serves.
package org.acra;

public final class d_2 {
    /** The default report fields. */
    public static final n[] c = { n.USER_CRASH_DATE, n.APP_VERSION_NAME, n.ANDROID_VERSION, n.PHONE_MODEL,
            n.STACK_TRACE, n.CUSTOM_DATA };
}
