package com.evvera.security.provider;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** The app's security provider: it serves BouncyCastle's algorithms. */
public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("CryptoProvider", "1.0", "BouncyCastle's algorithms");
        putAll(new BouncyCastleProvider());
    }
}
