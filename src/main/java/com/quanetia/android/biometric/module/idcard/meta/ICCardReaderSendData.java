package com.quanetia.android.biometric.module.idcard.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

/**
 * IC-card command frame: 02, a two-byte big-endian length (cmd plus data), cmd, data, a checksum
 * byte, then 03. The checksum is the XOR of the length bytes, cmd and every data byte.
 */
public class ICCardReaderSendData {
    byte[] data;
    byte len1;
    byte len2;
    byte cmd;
    byte checksum;

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public void setData(byte[] data) {
        if ((data != null) && (data.length > 0)) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    public int getPacketLen() {
        // STX, two length bytes, cmd, checksum and ETX, plus the data.
        return 6 + (data == null ? 0 : data.length);
    }

    public boolean Packet(byte[] buffer) {
        int datalen = 1 + (data == null ? 0 : data.length);
        if ((buffer == null) || (buffer.length < datalen + 5)) {
            LogHelper.e("ICCardReaderSendData Packet fail, buffer length not enough, length=" + (datalen + 5));
            return false;
        }
        len1 = (byte) ((0xff00 & datalen) >> 8);
        len2 = (byte) (datalen & 0xff);
        checksum = (byte) (len1 ^ len2 ^ cmd);

        int nPos = 0;
        buffer[nPos++] = 0x02;
        buffer[nPos++] = len1;
        buffer[nPos++] = len2;
        buffer[nPos++] = cmd;
        if (data != null) {
            for (int i = 0; i < data.length; ++i) {
                checksum ^= data[i];
                buffer[nPos++] = data[i];
            }
        }
        buffer[nPos++] = checksum;
        buffer[nPos] = 0x03;
        return true;
    }
}
