// Stand-in for the crash reporter library (a fork of ACRA under packed names) that no registry serves.
package org.acra.b;

/** Source of the application log text added to a report. */
public interface k {
    String a();
}
