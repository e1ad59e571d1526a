// Stand-in for the crash reporter library (a fork of ACRA) that no registry serves.
package org.acra;

/** Source of the application log text added to a report. */
public interface ApplicationLogSource {
    String getLogText();
}
