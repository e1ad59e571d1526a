// Stand-in for the crash reporter library (a fork of ACRA) that no registry serves.
package org.acra.sender;

public final class HttpSender {
    /** Report body type. */
    public enum Type {
        JSON
    }

    /** HTTP method for sending a report. */
    public enum Method {
        PUT
    }
}
