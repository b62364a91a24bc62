/*
 * Defines the negative integer status codes reported by the ID card reader module, which
 * IDCardReaderException attaches to each failure it builds.
 */
package com.quanetia.android.biometric.module.idcard;

public class IDCardReaderStatusCode {

	/**
	 * Codes run from -20001 down to -20022 in steps of one with no gaps, one per failing reader
	 * operation, so the next free code is -20023.
	 */
	public static final int ERROR_OPEN_READER_DEVICE_FAILED = -20001;
	public static final int ERROR_CLOSE_READER_DEVICE_FAILED = -20002;
	public static final int ERROR_CONTROL_READER_DEVICE_FAILED = -20003;
	public static final int ERROR_INVALID_DATA = -20004;
	public static final int ERROR_WRONG_CHECKSUM = -20005;
	public static final int ERROR_RESET_READER_DEVICE_FAILED  = -20006;
	public static final int ERROR_GETSTATUS_READER_DEVICE_FAILED  = -20007;
	public static final int ERROR_FINDCARD_READER_DEVICE_FAILED  = -20008;
	public static final int ERROR_SELECT_READER_DEVICE_FAILED  = -20009;
	public static final int ERROR_READ_READER_DEVICE_FAILED  = -20010;
	public static final int ERROR_NOT_SUPPORT  = -20011;
	public static final int ERROR_TIMEOUT = -20012;
	public static final int ERROR_MF_WRITE_READER_DEVICE_FAILED  = -20013;
	public static final int ERROR_MF_READ_READER_DEVICE_FAILED  = -20014;
	public static final int ERROR_GET_VERSION_NUM_READER_DEVICE_FAILED = -20015;
	public static final int ERROR_MF_GET_SNR_READER_DEVICE_FAILED =-20016;
	public static final int ERROR_SPACE_ERROR =  -20017;
	public static final int ERROR_KEY_ERROR =  -20018;
	public static final int ERROR_MF_GET_PhysicalCardNum_READER_DEVICE_FAILED =  -20019;
	public static final int ERROR_MF_SET_HALT_FAILED =  -20020;
	public static final int ERROR_ISO15693_INVENTORY_FAILED =  -20021;
	public static final int ERROR_GET_BANK_CARDNUM_FAILED =  -20022;

	/**
	 * At -21000 this value lies well outside the -20001 to -20022 block, so it cannot clash with
	 * any of the codes above.
	 */
	public static final int ERROR_COMM_BEGIN = -21000;

}
