package com.evvera.common.util;

import java.io.IOException;
import java.util.Base64;

public class Base64Util {

    /**
     * Callers append "==" to unpadded text, so padding beyond what the data needs is ignored.
     * Any other malformed input throws.
     */
    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.getDecoder().decode(text.replaceAll("=+$", ""));
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
