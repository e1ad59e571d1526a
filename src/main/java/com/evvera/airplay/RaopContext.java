/*
 * Abstract source of the ciphers, hardware address and decoder session that AirPlayServer and
 * RtspRequestHandler read.
 */
package com.evvera.airplay;

import com.evvera.decoder.base.AbstractDecoder;

import java.net.InetAddress;

import javax.crypto.Cipher;

public abstract class RaopContext {
    /**
     * Returning null makes computeAppleResponse fall back to the client socket's local address.
     */
    public InetAddress getLocalAddress() {
        return null;
    }

    public abstract Cipher getRsaCipher();

    public abstract Cipher getSigningCipher();

    public abstract byte[] getHardwareAddress();

    public abstract AbstractDecoder getSession();
}
