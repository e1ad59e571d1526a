// Stand-in for a hex codec helper (packed name) that no registry serves.
package org.b.a.a;

public final class a_2 {
    /** Hex text to bytes. */
    public static byte[] a(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
