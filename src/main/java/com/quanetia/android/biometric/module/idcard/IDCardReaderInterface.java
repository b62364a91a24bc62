/*
 * Declares the operations of an ID-card and IC-card reader. Every call except destroy takes an
 * index that selects the device and may throw IDCardReaderException. Results come back as booleans
 * or strings, or through objects the caller supplies and the implementation fills: readCard fills
 * an IDCardInfo, and the MF_ and Get_VersionNum methods fill byte arrays.
 */
package com.quanetia.android.biometric.module.idcard;

import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;
import com.quanetia.android.biometric.module.idcard.meta.IDCardInfo;

/**
 * ID-card (SAM) and IC-card reader operations; index picks the device.
 */
public interface IDCardReaderInterface {

    void open(int index) throws IDCardReaderException;

    void close(int index) throws IDCardReaderException;

    boolean reset(int index) throws IDCardReaderException;

    boolean getStatus(int index) throws IDCardReaderException;

    String getSAMID(int index) throws IDCardReaderException;

    boolean findCard(int index) throws IDCardReaderException;

    boolean selectCard(int index) throws IDCardReaderException;

    boolean readCard(int index, int action, IDCardInfo idCardInfo) throws IDCardReaderException;

    void destroy();

    boolean MF_Read(int index, byte iMode, byte iBlkNum, byte iBlk, byte[] Key, byte[] Snr,
            byte[] BufData) throws IDCardReaderException;

    /**
     * The argument order differs from MF_Read: BufData comes before Snr here, so swapping the two
     * arrays still compiles.
     */
    boolean MF_Write(int index, byte iMode, byte iBlkNum, byte iBlk, byte[] Key,
            byte[] BufData, byte[] Snr) throws IDCardReaderException;

    boolean MF_GET_SNR(int index, byte iMode, byte iBlkNum, byte[] Snr) throws IDCardReaderException;

    boolean Get_VersionNum(int index, byte[] dataVersion) throws IDCardReaderException;
}
