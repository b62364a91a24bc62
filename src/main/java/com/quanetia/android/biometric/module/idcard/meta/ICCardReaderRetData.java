package com.quanetia.android.biometric.module.idcard.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

/**
 * Parsed IC-card reply frame: 02, a two-byte big-endian length (status plus data), the status
 * byte (0 = OK), data, a checksum byte, then 03. The shortest frame has no data and is 6 bytes.
 */
public class ICCardReaderRetData {

    public static final int min_len = 6;
    byte len1;
    byte len2;
    byte status;
    byte[] data = new byte[0];
    byte checksum;

    public int getStatus() {
        return status;
    }

    public byte getChecksum() {
        return checksum;
    }

    /**
     * XOR of both length bytes, the status byte and every data byte. Compare the result with
     * getChecksum().
     */
    public byte calcCheckSum() {
        byte cs = (byte) (len1 ^ len2 ^ status);
        for (int i = 0; i < data.length; i++) {
            cs ^= data[i];
        }
        return cs;
    }

    public int getDataLen() {
        return data.length;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Returns the full frame size, the length field plus 5, from the first 6 bytes; a short or
     * mis-headed buffer gives 0.
     */
    public int PreGetLen(byte[] in) {
        if (in == null || in.length < min_len || in[0] != 0x02) {
            LogHelper.e("invalid buffer1");
            return 0;
        }
        return (((in[1] << 8) & 0xff00) | (in[2] & 0xff)) + 5;
    }

    public boolean UnPacket(byte[] in) {
        int len = PreGetLen(in) - 5;
        if (len < 1 || len + 5 > in.length || in[len + 4] != 0x03) {
            LogHelper.e("invalid buffer2");
            return false;
        }
        len1 = in[1];
        len2 = in[2];
        status = in[3];
        data = new byte[len - 1];
        System.arraycopy(in, 4, data, 0, len - 1);
        checksum = in[len + 3];
        return true;
    }
}
