// Stand-in for the crash reporter library (a fork of ACRA) that no registry serves.
package org.acra;

public enum ReportingInteractionMode {
    TOAST
}
