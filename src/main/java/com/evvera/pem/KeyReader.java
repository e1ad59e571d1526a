/*
 * Wraps BouncyCastle's PEMParser. Each readObject parses the next PEM block and converts key pairs
 * through JcaPEMKeyConverter.
 */
package com.evvera.pem;

import java.io.IOException;
import java.io.Reader;

import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/** Reads PEM objects; a key pair is given as a java.security.KeyPair. */
public class KeyReader {

    private final PEMParser parser;

    public KeyReader(Reader reader) {
        parser = new PEMParser(reader);
    }

    public Object readObject() throws IOException {
        // PEMParser returns null once the input is exhausted, and that null is passed through.
        Object object = parser.readObject();
        if (object instanceof PEMKeyPair)
            return new JcaPEMKeyConverter().getKeyPair((PEMKeyPair) object);
        return object;
    }

    public void close() throws IOException {
        // Also closes the Reader given to the constructor.
        parser.close();
    }
}
