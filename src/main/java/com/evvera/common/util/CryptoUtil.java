/*
 * Byte helpers: an unsigned view of one byte, and concatenation of arrays.
 */
package com.evvera.common.util;

public class CryptoUtil {

    public static int toUnsigned(byte b) {
        // Masks off the sign extension, so (byte) -1 gives 255.
        return b & 0xff;
    }

    public static byte[] concat(byte[]... arrays) {
        int length = 0;
        for (byte[] a : arrays)
            length += a.length;
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] a : arrays) {
            System.arraycopy(a, 0, result, pos, a.length);
            pos += a.length;
        }
        return result;
    }
}
