/*
 * Checked exception raised for malformed or unsupported RTSP requests.
 */
package com.evvera.airplay;

public class RtspException extends Exception {
    public RtspException(String err) {
        super(err);
    }

    public RtspException(Exception e) {
        super(e);
    }
}
