package com.quanetia.android.biometric.module.idcard.meta;

import java.nio.charset.StandardCharsets;

/**
 * Resident ID card read by readCard. The card data is a two-byte big-endian text length, the
 * same for the photo, (extended format only) for the fingerprint, then those sections in order.
 * The 256-byte text is UTF-16LE: name 30, gender 2, nation 4, birthday 16, address 70, ID number
 * 36, authority 30, valid from 16, valid to 16, reserved 36. The photo is WLT-encoded.
 */
public class IDCardInfo {

    public String name;
    public String gender;
    public String nation;
    public String birthday;
    public String address;
    public String idNumber;
    public String authority;
    public String validStart;
    public String validEnd;
    public byte[] photo;
    public byte[] fingerprint;

    public boolean unPacket(byte[] buf, int len) {
        return unPack(sections(buf, len, false));
    }

    public boolean unPacketExt(byte[] buf, int len) {
        return unPack(sections(buf, len, true));
    }

    private boolean unPack(byte[][] s) {
        if (s == null) {
            return false;
        }
        byte[] t = s[0];
        name = text(t, 0, 30);
        gender = text(t, 30, 2);
        nation = text(t, 32, 4);
        birthday = text(t, 36, 16);
        address = text(t, 52, 70);
        idNumber = text(t, 122, 36);
        authority = text(t, 158, 30);
        validStart = text(t, 188, 16);
        validEnd = text(t, 204, 16);
        photo = s[1];
        fingerprint = s[2];
        return true;
    }

    /**
     * Text, photo and fingerprint sections, or null when the data is shorter than its lengths.
     */
    static byte[][] sections(byte[] buf, int len, boolean ext) {
        int head = ext ? 6 : 4;
        if (buf == null || len < head || len > buf.length) {
            return null;
        }
        int[] n = {u16(buf, 0), u16(buf, 2), ext ? u16(buf, 4) : 0};
        if (head + n[0] + n[1] + n[2] > len) {
            return null;
        }
        byte[][] s = new byte[3][];
        for (int i = 0, pos = head; i < 3; pos += n[i++]) {
            s[i] = new byte[n[i]];
            System.arraycopy(buf, pos, s[i], 0, n[i]);
        }
        return s;
    }

    static String text(byte[] t, int off, int n) {
        return off + n > t.length ? "" : new String(t, off, n, StandardCharsets.UTF_16LE).trim();
    }

    private static int u16(byte[] b, int off) {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }
}
