// Stand-in for the Quanetia biometric core SDK's ToolUtils (vendor jar, absent here): hex helpers.
package com.quanetia.android.biometric.core.utils;

public class ToolUtils {

    public static String bytesToHexString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length && i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static void outputHexString(byte[] data) {
        LogHelper.d(bytesToHexString(data, 0, data.length));
    }
}
