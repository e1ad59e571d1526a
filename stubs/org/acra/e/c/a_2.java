// Stand-in for the crash reporter library (a fork of ACRA under packed names) that no registry serves.
package org.acra.e.c;

/** HTTP method for sending a report. */
public enum a_2 {
    PUT
}
