// Stand-in for the MD5 utility library that no registry serves, on java.security.MessageDigest.
package com.twmacinta.util;

public final class MD5 {
    /** The hash as lower-case hex. */
    public static String a(byte[] hash) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hash)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
