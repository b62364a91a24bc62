/*
 * Parses a reader reply frame into its length, three status bytes, payload and checksum, and
 * recomputes the XOR checksum from those fields. preGetDataLen reads only the header to find the
 * size of the whole frame, and unPacket fills the fields that the getters return.
 */
package com.quanetia.android.biometric.module.idcard.meta;

import com.quanetia.android.biometric.core.utils.LogHelper;

public class IDCardReaderRetData {

	/**
	 * Five header bytes, two length bytes, three status bytes and one checksum byte add up to 11,
	 * the size of a frame with no payload.
	 */
	public static final int min_len = 11;
	byte len1;
	byte len2;
	byte sw1;
	byte sw2;
	byte sw3;
	byte data[];
	byte checksum;

	public byte getSw1() {
		return sw1;
	}

	public byte getSw2() {
		return sw2;
	}

	public byte getSw3() {
		return sw3;
	}

	public byte getChecksum() {
		return checksum;
	}

	/**
	 * XORs both length bytes, the three status bytes and every payload byte, leaving out the
	 * header and the checksum byte, so the result can be compared with getChecksum.
	 */
	public byte calcCheckSum() {
		byte cs = 0x00;
		cs ^= len1;
		cs ^= len2;
		cs ^= sw1;
		cs ^= sw2;
		cs ^= sw3;
		if (data != null && data.length > 0) {
			for (int i = 0; i < data.length; i++) {
				cs ^= data[i];
			}
		}
		return cs;
	}

	public int getDataLen() {
		int n = 0;
		if (data != null) {
			n = data.length;
		}
		return n;

	}

	/**
	 * out must be at least getDataLen() long or arraycopy throws, and when there is no payload out
	 * is left unchanged.
	 */
	public void getData(byte[] out) {
		if (data != null && data.length > 0) {
			System.arraycopy(data, 0, out, 0, data.length);
		}
	}

	public int preGetDataLen(byte in[]) {
		int len = 0;
		if (in == null || in.length < min_len || in[0] !=(byte) 0xAA || in[1] !=(byte) 0xAA
				|| in[2] != (byte)0xAA || in[3] != (byte)0x96 || in[4] != 0x69) {
			LogHelper.e("invalid buffer1");
			return 0;
		}
		int _len1 = in[5];
		int _len2 = in[6];

		// The masks drop the byte's sign extension, so len1 0x01 and len2 0x04 give a length of
		// 260 and a whole frame of 267 bytes.
		len += ((_len1 << 8) & 0xff00);
		len += (_len2 & 0xff);
		return len + 7;
	}

	public boolean unPacket(byte in[]) {
		int len = 0, nPos = 0;
		if (in == null || in.length < min_len || in[0] != (byte)0xAA || in[1] != (byte)0xAA
				|| in[2] != (byte)0xAA || in[3] != (byte)0x96 || in[4] != 0x69) {
			LogHelper.e("invalid buffer1");
			return false;
		}
		len1 = in[5];
		len2 = in[6];

		len += ((len1 << 8) & 0xff00);
		len += (len2 & 0xff);
		if (len + 7 > in.length) {
			LogHelper.e("invalid buffer2");
			return false;
		}
		sw1 = in[7];
		sw2 = in[8];
		sw3 = in[9];
		nPos += 10;

		// The length covers the three status bytes, the payload and the checksum, so the payload
		// is len - 4; with len 260 the payload is 256 bytes and the checksum sits at index 266.
		if (len > 4) {
			// data
			data = new byte[len - 4];
			System.arraycopy(in, nPos, data, 0, len - 4);
			nPos += len - 4;
		} else {
			data = null;
		}
		checksum = in[nPos];

		return true;
	}
}
