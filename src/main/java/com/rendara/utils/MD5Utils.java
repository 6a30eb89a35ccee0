/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lowercase hex characters, returning
 * null if anything throws, null input included.
 */
package com.rendara.utils;

import java.security.MessageDigest;

public class MD5Utils {
    public char[] hexDigits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public MD5Utils() {
    }

    public String str2MD5(String text) {
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII text may hash differently
            // across devices.
            mdInst.update(text.getBytes());
            byte[] bytes = mdInst.digest();
            byte byteLen = 2;
            int len = bytes.length;
            char[] hexChars = new char[len * byteLen];
            int k = 0;

            for (int i = 0; i < len; ++i) {
                byte bByte = bytes[i];
                // Each byte gives two characters, high nibble first; the mask removes sign
                // extension, so byte 0xA3 gives 'a' then '3'.
                hexChars[k++] = hexDigits[bByte >>> 4 & 15];
                hexChars[k++] = hexDigits[bByte & 15];
            }

            return new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
