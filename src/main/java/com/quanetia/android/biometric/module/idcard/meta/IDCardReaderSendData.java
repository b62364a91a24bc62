/*
 * Builds one outgoing ID card reader frame: the setters store the command, parameter and a copy of
 * the payload, getPacketLen sizes the buffer, and packet writes the header, big-endian length,
 * command, parameter, payload and an XOR checksum into it. Set the fields before calling packet,
 * which recomputes the length and checksum.
 */
package com.quanetia.android.biometric.module.idcard.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

public class IDCardReaderSendData {
    byte para;
    byte[] data;
    byte len1;
    byte len2;
    byte cmd;
    byte checksum;

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public void setPara(byte para) {
        this.para = para;
    }

    /**
     * A null or empty array leaves any earlier payload in place.
     */
    public void setData(byte[] data) {
        if ((data != null) && (data.length > 0)) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    public int getPacketLen() {
        int length = 0;
        if ((data != null) && (data.length > 0)) {
            length += data.length;
        }
        // Ten fixed bytes: five header, two length, command, parameter and checksum, which matches
        // datalen + 7 in packet.
        length += 10;
        LogHelper.d("IDCardReader SendData getPacketLen length =" + length);
        return length;
    }

    public boolean packet(byte[] buffer) {
        // The length counts command, parameter and checksum plus the payload, so a 4-byte payload
        // gives 7, with len1 = 0x00 and len2 = 0x07.
        int datalen = 1 + 1 + 1;
        checksum = 0;
        if ((data != null) && (data.length > 0)) {
            datalen += data.length;
        }
        len1 = (byte) (((0xff00 & datalen) >> 8));
        len2 = (byte) (datalen & 0xff);

        checksum ^= len1;
        checksum ^= len2;
        checksum ^= cmd;
        checksum ^= para;

        if ((data != null) && (data.length > 0)) {
            for (int i = 0; i < data.length; ++i) {
                checksum ^= data[i];
            }
        }

        // On this failure the length and checksum fields are already updated, but nothing is
        // written to the buffer.
        if ((buffer == null) || (buffer.length < (datalen + 7))) {
            LogHelper.e("IDCardReaderSendData unPacket fail, buffer length not enough, length=" + (datalen + 7));
            return false;
        }

        int nPos = 0;
        // packet header: AA AA AA 96 69
        buffer[nPos++] = (byte) 0xAA;
        buffer[nPos++] = (byte) 0xAA;
        buffer[nPos++] = (byte) 0xAA;
        buffer[nPos++] = (byte) 0x96;
        buffer[nPos++] = (byte) 0x69;
        buffer[nPos++] = len1;
        buffer[nPos++] = len2;
        buffer[nPos++] = cmd;
        buffer[nPos++] = para;
        if ((data != null) && (data.length > 0)) {
            System.arraycopy(data, 0, buffer, nPos, data.length);
            nPos += data.length;
        }
        // The checksum is the final byte, at index datalen + 6.
        buffer[nPos] = checksum;

        return true;
    }
}
