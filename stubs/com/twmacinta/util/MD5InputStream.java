// Stand-in for the MD5 utility library that no registry serves, on java.security.MessageDigest.
package com.twmacinta.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Computes the MD5 hash of what is read through it. */
public class MD5InputStream extends FilterInputStream {
    private final MessageDigest digest;

    public MD5InputStream(InputStream in) throws NoSuchAlgorithmException {
        super(in);
        digest = MessageDigest.getInstance("MD5");
    }

    @Override
    public int read() throws IOException {
        int c = in.read();
        if (c != -1)
            digest.update((byte) c);
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0)
            digest.update(b, off, n);
        return n;
    }

    /** The hash of what was read. */
    public byte[] a() {
        return digest.digest();
    }
}
