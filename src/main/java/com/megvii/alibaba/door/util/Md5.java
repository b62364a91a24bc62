/*
 * Computes lower-case hex MD5 digests of a string, a byte array or a file's contents. Strings are
 * encoded as UTF-8 and passed to md5Byte, and all three methods share the hex helper. A null input
 * or any exception, such as an unreadable file, gives "" instead of an error.
 */
package com.megvii.alibaba.door.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Lower-case hex MD5 digests; "" when there is nothing to digest.
 */
public class Md5 {

    public static String md5String(String s) {
        if (s == null) return "";
        try {
            return md5Byte(s.getBytes("UTF-8"));
        } catch (Exception e) {
            return "";
        }
    }

    public static String md5Byte(byte[] data) {
        if (data == null) return "";
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return "";
        }
    }

    public static String Md5FileEncode(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
            return hex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xff turns a signed byte into 0 to 255, so -1 prints as "ff" and each byte
        // gives exactly two digits; a 16-byte digest becomes 32 characters.
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
