/*
 * Builds the exceptions for card reader failures, each carrying a readable message and one of the
 * IDCardReaderStatusCode values. The constructors are package-private, so code outside this
 * package gets instances only through the static factories. Each factory pairs one private message
 * constant with one status code and takes a reader-level integer code as its argument. The
 * factories only create the exception and never throw it, so callers throw the returned object
 * themselves.
 */
package com.quanetia.android.biometric.module.idcard.exception;

import com.quanetia.android.biometric.core.exception.BiometricHandleException;
import com.quanetia.android.biometric.module.idcard.IDCardReaderStatusCode;

public class IDCardReaderException extends BiometricHandleException {

	/**
	 * These texts are private to the class and reach callers only as the message set by a factory.
	 */
	private static final String OPEN_CARD_READER_DEVICE_FAILED = "Open Card reader device failed";
	private static final String CLOSE_CARD_READER_DEVICE_FAILED = "Close Card reader device failed";
	private static final String CONTROL_CARD_READER_DEVICE_FAILED = "Control Card reader device failed";
	private static final String RESET_CARD_READER_DEVICE_FAILED = "Reset Card reader device failed";
	private static final String GET_CARD_READER_DEVICE_STATUS_FAILED = "Get Card reader device Status failed";
	private static final String FINDCARD_CARD_READER_STATUS_FAILED = "find Card failed";
	private static final String SELECT_CARD_READER_STATUS_FAILED = "select Card failed";
	private static final String READ_CARD_READER_STATUS_FAILED = "read Card failed";
	private static final String MF_WRITE_CARD_READER_FAILED = "MF_write Card failed";
	private static final String MF_READ_CARD_READER_FAILED = "MF_read Card failed";

	private static final String GET_VERSION_NUM_CARD_READER_FAILED = "MF_write Card failed";
	private static final String MF_GET_SNR_CARD_READER_FAILED = "MF_write Card failed";
	private static final String MF_GET_PhysicalCardNum_CARD_READER_FAILED="MF_write Card failed";
	/**
	 * Messages for halt, ISO15693 inventory and bank card number failures, used only by the last
	 * three factories.
	 */
	private static final String MF_SET_HALT_FAIL="MF_SETHalt fail";
	private static final String MF_ISO15693_INVNTORY="ISO15693 Inventory fail";
	private static final String MF_GET_BANKCARDNUM_FAIL ="Get Bank CardNum fail";

	/**
	 * Two-argument form whose message and status code are passed straight to
	 * BiometricHandleException.
	 */
	IDCardReaderException(String message, int errorCode) {
		super(message, errorCode);
	}

	/**
	 * Every factory below calls this three-argument form, with the status code from
	 * IDCardReaderStatusCode as the second argument and the reader-level code as the third.
	 */
	IDCardReaderException(String message, int errorCode, int internalErrorCode) {
		super(message, errorCode);
	}

	/**
	 * Open and close failures map to -20001 and -20002.
	 */
	public static IDCardReaderException openIDCardReaderFailed(int internalErrorCode) {
		return new IDCardReaderException(OPEN_CARD_READER_DEVICE_FAILED,
				IDCardReaderStatusCode.ERROR_OPEN_READER_DEVICE_FAILED, internalErrorCode);
	}

	public static IDCardReaderException closeIDCardReaderFailed(int internalErrorCode) {
		return new IDCardReaderException(CLOSE_CARD_READER_DEVICE_FAILED,
				IDCardReaderStatusCode.ERROR_CLOSE_READER_DEVICE_FAILED, internalErrorCode);
	}

	/**
	 * Control, reset and status query failures map to -20003, -20006 and -20007.
	 */
	public static IDCardReaderException controlIDCardDeviceFailed(int internalErrorCode) {
		return new IDCardReaderException(CONTROL_CARD_READER_DEVICE_FAILED,
				IDCardReaderStatusCode.ERROR_CONTROL_READER_DEVICE_FAILED, internalErrorCode);
	}

	public static IDCardReaderException resetIDCardDeviceFailed(int internalErrorCode) {
		return new IDCardReaderException(RESET_CARD_READER_DEVICE_FAILED,
				IDCardReaderStatusCode.ERROR_RESET_READER_DEVICE_FAILED, internalErrorCode);
	}
	
	public static IDCardReaderException getstatusIDCardDeviceFailed(int internalErrorCode) {
		return new IDCardReaderException(GET_CARD_READER_DEVICE_STATUS_FAILED,
				IDCardReaderStatusCode.ERROR_GETSTATUS_READER_DEVICE_FAILED, internalErrorCode);
	}

	/**
	 * Find, select and read failures map to -20008, -20009 and -20010.
	 */
	public static IDCardReaderException findCardIDCardDeviceFailed(int internalErrorCode) {
		return new IDCardReaderException(FINDCARD_CARD_READER_STATUS_FAILED,
				IDCardReaderStatusCode.ERROR_FINDCARD_READER_DEVICE_FAILED, internalErrorCode);
	}
	
	public static IDCardReaderException selectCardIDCardDeviceFailed(int internalErrorCode) {
		return new IDCardReaderException(SELECT_CARD_READER_STATUS_FAILED,
				IDCardReaderStatusCode.ERROR_SELECT_READER_DEVICE_FAILED, internalErrorCode);
	}

	public static IDCardReaderException readCardIDCardDeviceFailed(int internalErrorCode) {
		return new IDCardReaderException(READ_CARD_READER_STATUS_FAILED,
				IDCardReaderStatusCode.ERROR_READ_READER_DEVICE_FAILED, internalErrorCode);
	}
	/**
	 * The read factory uses -20014 and the write factory uses -20013, the reverse of the order in
	 * which they are declared here, so match a new factory to its constant by name rather than by
	 * position.
	 */
	public static IDCardReaderException MFReadICCardDeviceFailed(int internalErrorCode) {
		return new IDCardReaderException(MF_READ_CARD_READER_FAILED,
				IDCardReaderStatusCode.ERROR_MF_READ_READER_DEVICE_FAILED, internalErrorCode);
	}

	public static IDCardReaderException MFWriteICCardDeviceFailed(int internalErrorCode) {
		return new IDCardReaderException(MF_WRITE_CARD_READER_FAILED,
				IDCardReaderStatusCode.ERROR_MF_WRITE_READER_DEVICE_FAILED, internalErrorCode);
	}
	/**
	 * Version number, serial number and physical card number failures map to -20015, -20016 and
	 * -20019.
	 */
	public static IDCardReaderException Get_VersionNumICCardDeviceFailed(int internalErrorCode) {
		return new IDCardReaderException(GET_VERSION_NUM_CARD_READER_FAILED,
				IDCardReaderStatusCode.ERROR_GET_VERSION_NUM_READER_DEVICE_FAILED, internalErrorCode);
	}

	public static IDCardReaderException MF_GET_SNRICCardDeviceFailed(int internalErrorCode) {
		return new IDCardReaderException(MF_GET_SNR_CARD_READER_FAILED,
				IDCardReaderStatusCode.ERROR_MF_GET_SNR_READER_DEVICE_FAILED, internalErrorCode);
	}

	public static IDCardReaderException MF_GET_PhysicalCardNumICCardDeviceFailed(int internalErrorCode) {
		return new IDCardReaderException(MF_GET_PhysicalCardNum_CARD_READER_FAILED,
				IDCardReaderStatusCode.ERROR_MF_GET_PhysicalCardNum_READER_DEVICE_FAILED, internalErrorCode);
	}
	/**
	 * Halt, ISO15693 inventory and bank card number failures map to -20020, -20021 and -20022, the
	 * last codes of the block.
	 */
	public static IDCardReaderException MF_SET_HaltFailed(int internalErrorCode) {
		return new IDCardReaderException(MF_SET_HALT_FAIL,
				IDCardReaderStatusCode.ERROR_MF_SET_HALT_FAILED, internalErrorCode);
	}
	public static IDCardReaderException ISO15693_INVENTORY_Failed(int internalErrorCode) {
		return new IDCardReaderException(MF_ISO15693_INVNTORY,
				IDCardReaderStatusCode.ERROR_ISO15693_INVENTORY_FAILED, internalErrorCode);
	}

	public static IDCardReaderException GetBankCardNumFail(int internalErrorCode) {
		return new IDCardReaderException(MF_GET_BANKCARDNUM_FAIL,
				IDCardReaderStatusCode.ERROR_GET_BANK_CARDNUM_FAILED, internalErrorCode);
	}




}
