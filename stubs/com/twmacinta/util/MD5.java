// Stand-in for the MD5 utility library that no registry serves; the hex text comes from BouncyCastle.
package com.twmacinta.util;

import org.bouncycastle.util.encoders.Hex;

public final class MD5 {
    /** The hash as lower-case hex. */
    public static String a(byte[] hash) {
        return Hex.toHexString(hash);
    }
}
