/*
 * Drives an identity-card and contactless-card reader over the transport given to the base device,
 * either USB or a serial link. Each public command builds a send packet and passes it to
 * controlDevice or ic_controlDevice. These pick the USB path (one write, one read) or the serial
 * path (write, then gather bytes until the announced frame length has arrived). The caller then
 * checks the reply status before copying reply data into its buffers. Public device methods hold
 * deviceLock, readCard and readCardEx retry readCard_Imp for about half a second, and SetBaudRate
 * only matters if it is called before open.
 */
package com.quanetia.android.biometric.module.idcard;

import android.content.Context;

import com.quanetia.android.biometric.core.device.BiometricDevice;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.exception.BiometricTransportException;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.core.utils.ToolUtils;
import com.quanetia.android.biometric.module.idcard.exception.IDCardReaderException;
import com.quanetia.android.biometric.module.idcard.meta.ICCardReaderRetData;
import com.quanetia.android.biometric.module.idcard.meta.ICCardReaderSendData;
import com.quanetia.android.biometric.module.idcard.meta.IDCardInfo;
import com.quanetia.android.biometric.module.idcard.meta.IDCardReaderRetData;
import com.quanetia.android.biometric.module.idcard.meta.IDCardReaderSendData;
import com.quanetia.android.biometric.module.idcard.meta.IDPRPCardInfo;

import java.util.Formatter;
import java.util.Map;

public class IDCardReader extends BiometricDevice implements IDCardReaderInterface {

    /**
     * Monitor held by the public operations that touch transportDevice; the private helpers take
     * no lock and rely on their callers already holding it, so commands on one instance never
     * interleave their writes and reads.
     */
    protected Object deviceLock = new Object();

    // 版本号
    private String version = "NIDReader 2.0.15\t20170829";

    /**
     * Result of the last read attempt for a type 1 card; readCard_Imp sets it to null at the start
     * of every attempt, so it stays null after a failed or non-matching read.
     */
    private IDCardInfo mIDCardInfo = null;
    /**
     * Result of the last read attempt when the type check reports type 2; cleared per attempt like
     * mIDCardInfo, so after an attempt at most one of the two is non-null.
     */
    private IDPRPCardInfo mPRPIDCardInfo = null;

    /**
     * -1 means no rate was set; open reconfigures the port only when this differs from -1, and
     * SetBaudRate stores positive values only.
     */
    private int BaudRate = -1; // 串口模式时，波特率

    public IDCardReader(Context context, TransportType transportType,
            Map<String, Object> parameters){
        // Forwards the context, transport kind and parameters to BiometricDevice; no port is
        // touched until open.
        super(context, transportType, parameters);
    }

    /**
     * 获得协议定义的身份证信息类数据结构
     * <p>正常情况下，该结构数据在最近一次调用readCard()后生效</p>
     * @return 失败时返回null
     */
    public IDCardInfo getLastIDCardInfo() {
        // When readCard was given an IDCardInfo, this returns that same instance, filled in place,
        // rather than a copy.
        return mIDCardInfo;
    }

    /**
     * 获得协议定义的外国人居留证信息类数据结构
     * <p>正常情况下，该结构数据在最近一次调用readCard()后生效</p>
     * @return 失败时返回null
     */
    public IDPRPCardInfo getLastPRPIDCardInfo() {
        // Either a fresh object built by readCard_Imp or null when the last attempt did not read a
        // type 2 card.
        return mPRPIDCardInfo;
    }

    @Override
    public void open(int index) throws IDCardReaderException {
        // init must run before open; when a baud rate was stored, the port is reconfigured and one
        // read with a one-second timeout takes and discards up to 4096 bytes before any command is
        // sent. Transport errors become an open failure carrying the transport error code.
        synchronized (deviceLock) {
            try {
                transportDevice.init();
                transportDevice.open(index);

                if (BaudRate != -1) {
                    transportDevice.SetConfigUsb(0, BaudRate);

                    byte[] buf = new byte[8192];
                    transportDevice.read(index, buf, 4096, 1000);
                }
            } catch (BiometricTransportException e) {
                LogHelper.e(
                        "Open idcardreader " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw IDCardReaderException.openIDCardReaderFailed(e.getErrorCode());
            }
        }
    }

    @Override
    public void close(int index) throws IDCardReaderException {
        synchronized (deviceLock) {
            try {
                // close runs before free, and a transport error from either is rethrown with its
                // own error code.
                transportDevice.close(index);
                transportDevice.free(index);
            } catch (BiometricTransportException e) {
                LogHelper.e(
                        "Close idcardreader " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
                throw IDCardReaderException.closeIDCardReaderFailed(e.getErrorCode());
            }
        }
    }

    /**
     * 控制设备
     * @param index 设备索引
     * @param sendData 发送数据指针
     * @param reTData 返回数据指针
     * @param timeOut 超时
     */
    private void controlDevice(int index, IDCardReaderSendData sendData,
            IDCardReaderRetData reTData, int timeOut) throws IDCardReaderException {
           // USB failures come back as exceptions from controlDevice_usb, while the serial path
           // only returns false, so every serial failure (packing, write error, timeout, short
           // frame or checksum mismatch) is reported under the single code -20012.
           if( transportDevice.getType() == TransportType.USB) {
               controlDevice_usb( index,  sendData,  reTData, timeOut);
           } else {
               if (!controlDevice_serial( index,  sendData,  reTData, timeOut)) {
                   LogHelper.e("controlDevice faile! Reason: read timeout");
                   throw IDCardReaderException.controlIDCardDeviceFailed(-20012);
               }
           }
    }

    /**
     * 控制设备
     * @param index 设备索引
     * @param sendData 发送数据指针
     * @param reTData 返回数据指针
     * @param timeOut 超时
     */
    private void ic_controlDevice(int index, ICCardReaderSendData sendData,
            ICCardReaderRetData reTData, int timeOut) throws IDCardReaderException {
        // Same dispatch as controlDevice but for the IC-card packet types, which use Packet,
        // UnPacket and PreGetLen; failures map to the same codes.
        if( transportDevice.getType() == TransportType.USB) {
            ic_controlDevice_usb( index,  sendData,  reTData, timeOut);
        } else {
            if (!ic_controlDevice_serial( index,  sendData,  reTData, timeOut)) {
                LogHelper.e("controlDevice faile! Reason: read timeout");
                throw IDCardReaderException.controlIDCardDeviceFailed(-20012);
            }
        }
    }

    /**
     * 控制设备
     * @param index 设备索引
     * @param sendData 发送数据指针
     * @param reTData 返回数据指针
     * @param timeOut 超时
     */
    private void controlDevice_usb(int index, IDCardReaderSendData sendData,
            IDCardReaderRetData reTData, int timeOut) throws IDCardReaderException {

        // A 5 ms read first discards bytes left from an earlier exchange, and any error from it is
        // only printed, so this step can never stop the request.
        try {
            byte[] buf = new byte[4096];
            transportDevice.read(index, buf, 4096, 5);
        } catch (BiometricTransportException e1) {
            e1.printStackTrace();
        }


        // The reply must arrive in a single read of at most 4096 bytes within timeOut. A
        // zero-length read is reported as -20012, a packing or unpacking failure as -20004 and a
        // checksum mismatch as -20005, and transport exceptions are rethrown with their own error
        // code.
        try {
            int length = sendData.getPacketLen();
            byte[] bufSend = new byte[length];
            byte[] bufRecv = new byte[4096];

            if (!sendData.packet(bufSend)) {
                LogHelper.e("controlDevice faile! Reason: invalid data");
                throw IDCardReaderException.controlIDCardDeviceFailed(-20004);
            }

            transportDevice.write(index, bufSend, length, timeOut);

            length = transportDevice.read(index, bufRecv, 4096, timeOut);

            // 读不到返回
            if (length == 0) {
                LogHelper.e("controlDevice faile! Reason: read timeout");
                throw IDCardReaderException.controlIDCardDeviceFailed(-20012);
            }

            ToolUtils.outputHexString(bufRecv);

            if (!reTData.unPacket(bufRecv)) {
                LogHelper.e("controlDevice faile! Reason: unpacket fail");
                throw IDCardReaderException.controlIDCardDeviceFailed(-20004);
            }

            // The checksum recomputed from the unpacked fields must equal the one carried in the
            // frame.
            if (reTData.calcCheckSum() != reTData.getChecksum()) {
                LogHelper.e("controlDevice faile! Reason: wrong checksum");
                throw IDCardReaderException.controlIDCardDeviceFailed(-20005);
            }

        } catch (BiometricTransportException e) {
            LogHelper.e(
                    "controlDevice " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
            throw IDCardReaderException.controlIDCardDeviceFailed(e.getErrorCode());
        }
    }


    /**
     * 控制设备
     * @param index 设备索引
     * @param sendData 发送数据指针
     * @param reTData 返回数据指针
     * @param timeOut 超时
     */
    private void ic_controlDevice_usb(int index, ICCardReaderSendData sendData,
            ICCardReaderRetData reTData, int timeOut) throws IDCardReaderException {

        // Same discard-then-exchange sequence as controlDevice_usb, using the IC-card Packet and
        // UnPacket methods and the same error codes.
        try {
            byte[] buf = new byte[4096];
            transportDevice.read(index, buf, 4096, 5);
        } catch (BiometricTransportException e1) {
            e1.printStackTrace();
        }


        try {
            int length = sendData.getPacketLen();

            byte[] bufSend = new byte[length];
            byte[] bufRecv = new byte[4096];

            if (!sendData.Packet(bufSend)) {
                LogHelper.e("controlDevice faile! Reason: invalid data");
                throw IDCardReaderException.controlIDCardDeviceFailed(-20004);
            }

            transportDevice.write(index, bufSend, length, timeOut);

            length = transportDevice.read(index, bufRecv, 4096, timeOut);

            // 读不到返回
            if (length == 0) {
                LogHelper.e("controlDevice faile! Reason: read timeout");
                throw IDCardReaderException.controlIDCardDeviceFailed(-20012);
            }

            ToolUtils.outputHexString(bufRecv);

            if (!reTData.UnPacket(bufRecv)) {
                LogHelper.e("controlDevice faile! Reason: unpacket fail");
                throw IDCardReaderException.controlIDCardDeviceFailed(-20004);
            }

            if (reTData.calcCheckSum() != reTData.getChecksum()) {
                LogHelper.e("controlDevice faile! Reason: wrong checksum");
                throw IDCardReaderException.controlIDCardDeviceFailed(-20005);
            }

        } catch (BiometricTransportException e) {
            LogHelper.e(
                    "controlDevice " + index + " failed!Reason: " + e.getMessage() + "Internal error code: " + e.getErrorCode());
            throw IDCardReaderException.controlIDCardDeviceFailed(e.getErrorCode());
        }
    }


    /**
     * Reads with a 10 ms timeout and drops whatever arrives, clearing pending serial input before
     * a request; a transport error is only printed.
     */
    private void resetPort(int index) {
        byte[] tbyte = new byte[4096];
        try {
            transportDevice.read(index, tbyte, tbyte.length, 10);
        } catch (BiometricTransportException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false instead of throwing so the serial path can report failure as a boolean.
     */
    private boolean sendBuffer(int index, byte[] bytes, int timeOut) {
        try {
            transportDevice.write(index, bytes, bytes.length, timeOut);
        } catch (BiometricTransportException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns 0 on a transport error, so the read loop treats an error like an empty slice and
     * keeps polling until timeOut runs out.
     */
    private int readBuffer(int index, byte[] bytes, int timeOut) {
        int nLen = 0;
        try {
            nLen = transportDevice.read(index, bytes, bytes.length, timeOut);
        } catch (BiometricTransportException e) {
            e.printStackTrace();
            return 0;
        }
        return nLen;
    }

    private boolean controlDevice_serial(int index, IDCardReaderSendData sendData,
            IDCardReaderRetData reTData, int timeOut) {

        // The request write below uses a fixed 500 ms timeout whatever timeOut is; timeOut only
        // bounds the reply loop, measured from just after the write.
        int length = sendData.getPacketLen();
        byte[] buf = new byte[length];
        byte[] bufRecv = new byte[4096];
        int readSize = 0;
        if (!sendData.packet(buf)) {
            return false;
        }
        resetPort(index);

        if (!sendBuffer(index, buf, 500)) {
            return false;
        }
        // Bytes are appended to bufRecv in 200 ms read slices. Until 11 bytes are present the
        // target is 11, and then preGetDataLen on those bytes sets the real target. For example,
        // slices of 7 and 9 bytes reach 16, which is at least 11; if preGetDataLen then yields 20,
        // a later slice must bring at least 4 more bytes before the loop ends.
        long Tickout = System.currentTimeMillis();
        int totalsize = 11;
        int realLen = 0;
        while (System.currentTimeMillis() - Tickout < timeOut) {
            byte[] tempbuf = new byte[4096];
            int size = readBuffer(index, tempbuf, 200);
            if (size > 0) {
                System.arraycopy(tempbuf, 0, bufRecv, readSize, size);
                readSize += size;
            }
            if (realLen == 0 && readSize >= totalsize) {
                realLen = reTData.preGetDataLen(bufRecv);
                // realLen is then non-zero, so the length is read from the header only once per
                // request.
                totalsize = realLen;
            }
            if (readSize >= totalsize) {
                break;
            }
        }
        // Success needs the target byte count, an accepted unPacket and a matching checksum; a
        // loop that ended on timeout with too few bytes returns false.
        if (readSize >= totalsize && reTData.unPacket(bufRecv)
                && reTData.calcCheckSum() == reTData.getChecksum()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean ic_controlDevice_serial(int index, ICCardReaderSendData sendData,
            ICCardReaderRetData reTData, int timeOut) {

        int length = sendData.getPacketLen();
        byte[] buf = new byte[length];
        byte[] bufRecv = new byte[4096];
        int readSize = 0;
        if (!sendData.Packet(buf)) {
            return false;
        }
        resetPort(index);

        if (!sendBuffer(index, buf, 500)) {
            return false;
        }
        long Tickout = System.currentTimeMillis();
        // The IC-card frame length can be read after 6 bytes instead of 11, through PreGetLen;
        // otherwise the loop works as in controlDevice_serial.
        int totalsize = 6;
        int realLen = 0;
        while (System.currentTimeMillis() - Tickout < timeOut) {
            byte[] tempbuf = new byte[4096];
            int size = readBuffer(index, tempbuf, 200);
            if (size > 0) {
                System.arraycopy(tempbuf, 0, bufRecv, readSize, size);
                readSize += size;
            }
            if (realLen == 0 && readSize >= totalsize) {
                realLen = reTData.PreGetLen(bufRecv);
                totalsize = realLen;
            }
            if (readSize >= totalsize) {
                break;
            }
        }
        if (readSize >= totalsize && reTData.UnPacket(bufRecv)
                && reTData.calcCheckSum() == reTData.getChecksum()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * sdtapi_api function
     * @functions
     *          复位终端状态寄存器。
     * @operations
     *          应用系统在与终端通信之前，需要发送终端状态寄存器复位命令。
     * @returnvalue
     *          成功返回true，失败抛出IDCardReaderException。
     */
    @Override
    public boolean reset(int index) throws IDCardReaderException {
        // Command 16 with parameter -1; only SW3 -112 counts as success, and any other value
        // becomes -21000 - SW3, so SW3 -128 gives -20872. The catch also receives that exception
        // and any from controlDevice, logs it, and rethrows a reset failure carrying the caught
        // internal code.
        synchronized (deviceLock) {
            try {
                IDCardReaderSendData sendData = new IDCardReaderSendData();
                IDCardReaderRetData reTData = new IDCardReaderRetData();
                sendData.setCmd((byte) 16);
                sendData.setPara((byte) -1);
                controlDevice(index, sendData, reTData, 2000);

                if (reTData.getSw3() != -112) {
                    throw IDCardReaderException.resetIDCardDeviceFailed(
                            -21000 - reTData.getSw3());
                }

            } catch (IDCardReaderException e) {
                LogHelper.e(
                        "sdtapiReset " + index + " failed!Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
                throw IDCardReaderException.resetIDCardDeviceFailed(e.getInternalErrorCode());
            }
        }
        return true;
    }


    /**
     * sdtapi_api function
     * @functions
     *          读取终端状态。
     * @operations
     *         应用系统在和终端通讯前应先发送读取终端状态命令，检测终端状态是否正常。
     * @returnvalue
     *          成功返回true，失败抛出IDCardReaderException。
     */
    @Override
    public boolean getStatus(int index) throws IDCardReaderException {
        // Same exchange and error mapping as reset, with command 17.
        synchronized (deviceLock) {
            try {
                IDCardReaderSendData sendData = new IDCardReaderSendData();
                IDCardReaderRetData reTData = new IDCardReaderRetData();
                sendData.setCmd((byte) 17);
                sendData.setPara((byte) -1);
                controlDevice(index, sendData, reTData, 2000);

                if (reTData.getSw3() != -112) {
                    throw IDCardReaderException.getstatusIDCardDeviceFailed(
                            -21000 - reTData.getSw3());
                }

            } catch (IDCardReaderException e) {
                LogHelper.e(
                        "sdtapiStatus " + index + " failed!Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
                throw IDCardReaderException.getstatusIDCardDeviceFailed(e.getInternalErrorCode());
            }
        }
        return true;
    }

    /**
     * sdtapi_api function
     * @functions
     *          读取SAM模块编号。
     * @returnvalue
     *          成功返回编号字符串，失败抛出IDCardReaderException。
     */
    @Override
    public String getSAMID(int index) throws IDCardReaderException {
        // Command 18 with the usual SW3 -112 check; on success the reply data is turned into a
        // decimal string.
        synchronized (deviceLock) {
            String samID = "";
            try {
                IDCardReaderSendData sendData = new IDCardReaderSendData();
                IDCardReaderRetData reTData = new IDCardReaderRetData();
                sendData.setCmd((byte) 18);
                sendData.setPara((byte) -1);
                controlDevice(index, sendData, reTData, 2000);

                if (reTData.getSw3() != -112) {
                    throw IDCardReaderException.getstatusIDCardDeviceFailed(
                            -21000 - reTData.getSw3());
                }

                // The code below reads indices 0 through 15, so it relies on the reply data
                // holding at least 16 bytes.
                int len = reTData.getDataLen();
                byte[] bufSamid = new byte[len];
                reTData.getData(bufSamid);
                Formatter fmt = new Formatter();
                // 小端序拼接
                int date = ((int) bufSamid[4] & 0x000000FF) + (((int) bufSamid[5] << 8) & 0x0000FF00)
                        + (((int) bufSamid[6] << 16) & 0x00FF0000) + (((int) bufSamid[7] << 24) & 0xFF000000);

                // Each byte is masked after its shift so the sign extension of a negative byte
                // cannot reach other bits; bytes 0x01, 0x02, 0x00, 0x00 give 1 + 512 = 513.
                int unknow1 = ((int)bufSamid[8] & 0x000000FF) + (((int)bufSamid[9] << 8) & 0x0000FF00)
                        + (((int)bufSamid[10] << 16) & 0x00FF0000) + (((int)bufSamid[11] << 24) & 0xFF000000);

                int unknow2 = ((int)bufSamid[12] & 0x000000FF) + (((int)bufSamid[13] << 8) & 0x0000FF00)
                        + (((int)bufSamid[14] << 16) & 0x00FF0000) + (((int)bufSamid[15] << 24) & 0xFF000000);

                // The first four bytes are printed in swapped pairs (1, 0, 3, 2), then the three
                // integers, with a literal 000 before the last, and no padding. With bytes 0..3 =
                // 5, 0, 2, 1 and the integers 513, 7, 42, the result is 0512513700042.
                fmt.format("%d%d%d%d%d%d000%d", bufSamid[1], bufSamid[0], bufSamid[3], bufSamid[2],
                        date, unknow1, unknow2);
                samID = fmt.toString();

            } catch (IDCardReaderException e) {
                LogHelper.e(
                        "sdtapiSAMID " + index + " failed!Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
                throw IDCardReaderException.getstatusIDCardDeviceFailed(e.getInternalErrorCode());
            }
            return samID;
        }
    }

    /**
     * sdtapi_api function
     * @functions
     *          寻身份证卡命令。
     * @operations
     *         调用此函数可判断是否有卡存在。
     * @returnvalue
     *          成功返回true，失败抛出IDCardReaderException。
     */
    @Override
    public boolean findCard(int index) throws IDCardReaderException {
        // Command 32 with parameter 1; unlike the other ID-card commands, success here is SW3 -97,
        // and any other status maps to -21000 - SW3.
        synchronized (deviceLock) {
            try {
                IDCardReaderSendData sendData = new IDCardReaderSendData();
                IDCardReaderRetData reTData = new IDCardReaderRetData();
                sendData.setCmd((byte) 32);
                sendData.setPara((byte) 1);
                controlDevice(index, sendData, reTData, 2000);
                if (reTData.getSw3() != -97) {
                    throw IDCardReaderException.findCardIDCardDeviceFailed(
                            -21000 - reTData.getSw3());
                }

            } catch (IDCardReaderException e) {
                LogHelper.e(
                        "sdtapiFind " + index + " failed!Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
                throw IDCardReaderException.findCardIDCardDeviceFailed(e.getInternalErrorCode());
            }
        }
        return true;
    }

    /**
     * sdtapi_api function
     * @functions
     *          选定证卡命令。
     * @operations
     *         读取证卡前必须调用选定证卡命令。
     * @returnvalue
     *          成功返回true，失败抛出IDCardReaderException。
     */
    @Override
    public boolean selectCard(int index) throws IDCardReaderException {
        // Command 32 with parameter 2 and the usual -112 success check; per its description it
        // must succeed before readCard.
        synchronized (deviceLock) {
            try {
                IDCardReaderSendData sendData = new IDCardReaderSendData();
                IDCardReaderRetData reTData = new IDCardReaderRetData();
                sendData.setCmd((byte) 32);
                sendData.setPara((byte) 2);
                controlDevice(index, sendData, reTData, 2000);
                if (reTData.getSw3() != -112) {
                    throw IDCardReaderException.selectCardIDCardDeviceFailed(
                            -21000 - reTData.getSw3());
                }
            } catch (IDCardReaderException e) {
                LogHelper.e(
                        "sdtapiSelect " + index + " failed!Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
                throw IDCardReaderException.selectCardIDCardDeviceFailed(e.getInternalErrorCode());
            }
        }
        return true;
    }

    /**
     * sdtapi_api function
     * @functions
     *          读取证卡信息。
     * @operations
     *          action为0时按基本格式解析，为1时按扩展格式解析；结果保存在mIDCardInfo或mPRPIDCardInfo中。
     * @returnvalue
     *          失败0，身份证1，外国人居留证2。
     */
    private int readCard_Imp(int index, int action, IDCardInfo idCardInfo) {
        // Returns 0, 1 or 2 and never throws: every IDCardReaderException, whether from a bad
        // action, controlDevice or the status check, is logged and turned into 0, which lets the
        // callers retry.
        int ret = 0;
        mIDCardInfo = null;
        mPRPIDCardInfo = null;
        try {
            IDCardReaderSendData sendData = new IDCardReaderSendData();
            IDCardReaderRetData reTData = new IDCardReaderRetData();
            sendData.setCmd((byte) 48);
            // Action 0 sends parameter 1 and parses with CheckType and unPacket; action 1 sends
            // parameter 16 and parses with CheckTypeEx and unPacketExt; any other action fails
            // with -20011 before anything is sent.
            if (action == 0) {
                sendData.setPara((byte) 1);
            } else if (action == 1) {
                sendData.setPara((byte) 16);
            } else {
                throw IDCardReaderException.readCardIDCardDeviceFailed(-20011);  // action类型错误
            }
            controlDevice(index, sendData, reTData, 2000);

            if (reTData.getSw3() != -112) {
                throw IDCardReaderException.readCardIDCardDeviceFailed(
                        -21000 - reTData.getSw3());
            }
            // The reply's own data length sizes the buffer handed to the type check and the
            // parser.
            int len = reTData.getDataLen();
            byte[] bufcardinfo = new byte[len];
            reTData.getData(bufcardinfo);

            if (action == 0) {
                // Type 2 always gets a new IDPRPCardInfo; type 1 fills the caller's IDCardInfo in
                // place when one was given; any other type returns 0 with both fields left null.
                int ntype = IDPRPCardInfo.CheckType(bufcardinfo, len);
                if (ntype == 2) {
                    mPRPIDCardInfo = new IDPRPCardInfo();
                    mPRPIDCardInfo.unPacket(bufcardinfo, len);
                    ret = 2;
                } else if (ntype == 1) {
                    if (idCardInfo != null) {
                        mIDCardInfo = idCardInfo;
                    } else {
                        mIDCardInfo = new IDCardInfo();
                    }
                    mIDCardInfo.unPacket(bufcardinfo, len);
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else if (action == 1) {
                int ntype = IDPRPCardInfo.CheckTypeEx(bufcardinfo, len);
                if (ntype == 2) {
                    mPRPIDCardInfo = new IDPRPCardInfo();
                    mPRPIDCardInfo.unPacketExt(bufcardinfo, len);
                    ret = 2;
                } else if (ntype == 1) {
                    if (idCardInfo != null) {
                        mIDCardInfo = idCardInfo;
                    } else {
                        mIDCardInfo = new IDCardInfo();
                    }
                    mIDCardInfo.unPacketExt(bufcardinfo, len);
                    ret = 1;
                } else {
                    ret = 0;
                }
            }
        } catch (IDCardReaderException e) {
            LogHelper.e("sdtapiSelect " + index + " failed!Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
            ret = 0;
        }
        return ret;
    }

    @Override
    public boolean readCard(int index, int action, IDCardInfo idCardInfo)
            throws IDCardReaderException {
        boolean ret = false;

        synchronized (deviceLock) {
            long nTickSet = System.currentTimeMillis();
            int nRet = 0;
            // Attempts repeat until one reports a card or 500 ms have passed since the first
            // began. The clock is only checked between attempts, and each attempt may wait up to
            // 2000 ms, so one slow attempt can stretch the call well past 500 ms.
            while (System.currentTimeMillis() - nTickSet < 500L) {
                nRet = readCard_Imp(index, action, idCardInfo);
                if (nRet > 0) {
                    break;
                }
            }

            // Only type 1 yields true; a type 2 card gives false even though getLastPRPIDCardInfo
            // then holds its data, and read failures never throw.
            if (1 == nRet) {
                ret = true;
                IDCardInfo cardinfo = getLastIDCardInfo();
                if (cardinfo == null) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    public int readCardEx(int index, int action) throws IDCardReaderException {
        int nRet = 0;
        synchronized (deviceLock) {
            long nTickSet = System.currentTimeMillis();
            // Same retry loop as readCard, but the raw type is returned: 0 none, 1 or 2 for the
            // card format found.
            while (System.currentTimeMillis() - nTickSet < 500L) {
                nRet = readCard_Imp(index, action, null);
                if (nRet > 0) {
                    break;
                }
            }
        }
        return nRet;
    }

    /**
     * 释放底层资源
     */
    @Override
    public void destroy() {
        synchronized (deviceLock) {
            // Runs under the lock so that no command is mid-exchange when the transport is torn
            // down.
            transportDevice.destroy();
        }
    }

    /**
     * IC卡读取数据
     * @param iMode 操作模式 I类卡用第二密钥，A类卡用第一密钥,
     *              IC_MODE_S50 M1 0x60
     * IC_MODE_S70 M1 0x60
     * IC_TYPEA 0x00
     * @param iBlkNum 要操作的扇区号（0-63）
     * @param iBlk 扇区的块号(0-3)
     * @param Key 密钥信息（6字节）
     * @param Snr 卡片序号 四个字节缓冲区，仅在成功读写时有意义
     * @param BufData 数据缓冲区（16-byte）
     * @return 成功返回true
     */
    @Override
    public boolean MF_Read(int index, byte iMode, byte iBlkNum, byte iBlk, byte[] Key, byte[] Snr,
            byte[] BufData) throws IDCardReaderException {
        synchronized (deviceLock) {
            try {
                ICCardReaderSendData sendData = new ICCardReaderSendData();
                ICCardReaderRetData reTData = new ICCardReaderRetData();
                // Command 32 with 9 data bytes: mode, sector, block and the 6-byte key; a key of
                // any other length fails with -20018 before sending.
                sendData.setCmd((byte) 32);
                byte[] inData = new byte[9];
                inData[0] = iMode;
                inData[1] = iBlkNum;
                inData[2] = iBlk;
                if (Key.length != 6) {
                    LogHelper.e("MF_Read " + index + " failed!Reason: ERROR KEY");
                    throw IDCardReaderException.MFReadICCardDeviceFailed(-20018);
                }
                System.arraycopy(Key, 0, inData, 3, 6);
                sendData.setData(inData);
                ic_controlDevice(index, sendData, reTData, 2000);

                // A non-zero status becomes -21000 - status, and the catch rethrows every failure
                // as an MF read failure with the caught internal code.
                if (reTData.getStatus() != 0) {
                    throw IDCardReaderException.selectCardIDCardDeviceFailed(
                            -21000 - reTData.getStatus());
                }
                // The last reply byte is dropped; of the remaining len - 1 bytes the first 4 go to
                // Snr and the rest to BufData. With len 21 that is 4 serial bytes and 16 data
                // bytes, so BufData needs 16 bytes or -20017 is thrown, and Snr must hold 4.
                int len = reTData.getDataLen();
                byte[] bufMFInfo = new byte[len - 1];
                System.arraycopy(reTData.getData(), 0, bufMFInfo, 0, len - 1);

                System.arraycopy(bufMFInfo, 0, Snr, 0, 4);

                if (BufData.length < len - 1 - 4) {
                    LogHelper.e("MF_Read " + index + " failed!Reason: dataCard space is empty or enough!");
                    throw IDCardReaderException.MFReadICCardDeviceFailed(-20017);
                }
                System.arraycopy(bufMFInfo, 4, BufData, 0, len - 1 - 4);

            } catch (IDCardReaderException e) {
                LogHelper.e(
                        "MF_Read " + index + " failed!Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
                throw IDCardReaderException.MFReadICCardDeviceFailed(e.getInternalErrorCode());
            }
        }
        return true;
    }


    /**
     * IC卡写入数据
     * @param iMode 操作模式 I类卡用第二密钥，A类卡用第一密钥,
     *              IC_MODE_S50 M1 0x60,
     *              IC_MODE_S70 M1 0x60,
     *              IC_TYPEA_KeyA 0x00,
     * @param iBlkNum 要操作的扇区号（0-63）
     * @param iBlk 扇区的块号(0-3)
     * @param Key 密钥信息（6字节）
     * @param BufData 数据缓冲区（16-byte）
     * @param Snr 卡片序号 卡片序列号，仅在成功写时有意义
     * @return 成功返回true
     */
    @Override
    public boolean MF_Write(int index, byte iMode, byte iBlkNum, byte iBlk, byte[] Key,
            byte[] BufData, byte[] Snr) throws IDCardReaderException {
        synchronized (deviceLock) {
            try {
                ICCardReaderSendData sendData = new ICCardReaderSendData();
                ICCardReaderRetData reTData = new ICCardReaderRetData();
                // Command 33; the payload is the 9-byte header used by MF_Read followed by all of
                // BufData, so the amount written follows BufData.length.
                sendData.setCmd((byte) 33);
                byte[] inData = new byte[9 + BufData.length];
                inData[0] = iMode;
                inData[1] = iBlkNum;
                inData[2] = iBlk;
                if (Key.length != 6) {
                    LogHelper.e("MF_Read " + index + " failed!Reason: ERROR KEY");
                    throw IDCardReaderException.MFWriteICCardDeviceFailed(-20018);
                }
                System.arraycopy(Key, 0, inData, 3, 6);
                System.arraycopy(BufData, 0, inData, 9, BufData.length);
                sendData.setData(inData);
                ic_controlDevice(index, sendData, reTData, 2000);

                if (reTData.getStatus() != 0) {
                    throw IDCardReaderException.MFWriteICCardDeviceFailed(
                            -21000 - reTData.getStatus());
                }
                // The reply minus its last byte is copied into Snr, which must hold at least len -
                // 1 bytes.
                int len = reTData.getDataLen();
                byte[] bufMFInfo = reTData.getData();
                System.arraycopy(bufMFInfo, 0, Snr, 0, len - 1);

            } catch (IDCardReaderException e) {
                LogHelper.e(
                        "MF_Write " + index + " failed!Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
                throw IDCardReaderException.MFWriteICCardDeviceFailed(e.getInternalErrorCode());
            }
        }
        return true;
    }


    /**
     * MF_GET_SNR（取卡片序列号）
     * @param iMode 操作模式
     * @param iBlkNum 停卡标志（halt）
     * @param Snr 卡片序列号缓冲区，仅在成功时有意义
     * @return 成功返回true
     */
    @Override
    public boolean MF_GET_SNR(int index, byte iMode, byte iBlkNum, byte[] Snr)
            throws IDCardReaderException {
        synchronized (deviceLock) {
            try {
                ICCardReaderSendData sendData = new ICCardReaderSendData();
                ICCardReaderRetData reTData = new ICCardReaderRetData();
                // Command 37 with two data bytes: the mode and the halt flag.
                sendData.setCmd((byte) 37);
                byte[] inData = {iMode, iBlkNum};
                sendData.setData(inData);
                ic_controlDevice(index, sendData, reTData, 2000);

                if (reTData.getStatus() != 0) {
                    throw IDCardReaderException.MF_GET_SNRICCardDeviceFailed(
                            -21000 - reTData.getStatus());
                }
                // The reply's first and last bytes are skipped: for len 6 the 4 bytes at data
                // offsets 1 to 4 go to Snr, which must hold len - 2 bytes or -20017 is thrown.
                int len = reTData.getDataLen();
                if (Snr.length < len - 1 - 1) {
                    LogHelper.e("MF_GET_SNR " + index + " failed!Reason: cardNum space is empty or not enough!");
                    throw IDCardReaderException.MF_GET_SNRICCardDeviceFailed(-20017);
                }
                System.arraycopy(reTData.getData(), 1, Snr, 0, len- 1 - 1);

            } catch (IDCardReaderException e) {
                LogHelper.e(
                        "MF_GET_SNR " + index + " failed!Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
                throw IDCardReaderException.MF_GET_SNRICCardDeviceFailed(e.getInternalErrorCode());
            }
        }
        return true;
    }


    /**
     * MF_GET_PhysicalCardNum（取物理卡号）
     * @param iMode 操作模式
     * @param iBlkNum 停卡标志（halt）
     * @param physicalCardNum 物理卡号缓冲区，仅在成功时有意义
     * @return 成功返回true
     */
    public boolean MF_GET_NIDCardNum(int index, byte iMode, byte iBlkNum, byte[] physicalCardNum)
            throws IDCardReaderException {
        synchronized (deviceLock) {
            try {
                ICCardReaderSendData sendData = new ICCardReaderSendData();
                ICCardReaderRetData reTData = new ICCardReaderRetData();
                // Command 38 with mode and halt flag; the reply minus its last byte is copied from
                // offset 0, so physicalCardNum needs len - 1 bytes or -20017 is thrown.
                sendData.setCmd((byte) 38);
                byte[] inData = {iMode, iBlkNum};
                sendData.setData(inData);
                ic_controlDevice(index, sendData, reTData, 2000);

                if (reTData.getStatus() != 0) {
                    throw IDCardReaderException.MF_GET_PhysicalCardNumICCardDeviceFailed(
                            -21000 - reTData.getStatus());
                }
                int len = reTData.getDataLen();
                if (physicalCardNum.length < len - 1) {
                    LogHelper.e("MF_GET_PhysicalCardNum " + index + " failed!Reason: physicalCardNum space is empty or not enough!");
                    throw IDCardReaderException.MF_GET_PhysicalCardNumICCardDeviceFailed(-20017);
                }
                System.arraycopy(reTData.getData(), 0, physicalCardNum, 0, len - 1 );

            } catch (IDCardReaderException e) {
                LogHelper.e(
                        "MF_GET_PhysicalCardNum " + index + " failed!Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
                throw IDCardReaderException.MF_GET_PhysicalCardNumICCardDeviceFailed(e.getInternalErrorCode());
            }
        }
        return true;
    }

    /**
     * 获取模块版本号
     * @return 成功返回true
     */
    @Override
    public boolean Get_VersionNum(int index, byte[] dataVersion) throws IDCardReaderException {
        synchronized (deviceLock) {
            try {
                ICCardReaderSendData sendData = new ICCardReaderSendData();
                ICCardReaderRetData reTData = new ICCardReaderRetData();
                // Command -122 with no data; the reply minus its last byte is copied, so
                // dataVersion needs len - 1 bytes or -20017 is thrown.
                sendData.setCmd((byte) -122);
                ic_controlDevice(index, sendData, reTData, 2000);

                if (reTData.getStatus() != 0) {
                    throw IDCardReaderException.Get_VersionNumICCardDeviceFailed(
                            -21000 - reTData.getStatus());
                }
                int len = reTData.getDataLen();
                if (dataVersion.length < len - 1) {
                    LogHelper.e("Get_VersionNum " + index + " failed!Reason: dataVersion space is empty or not enough!");
                    throw IDCardReaderException.Get_VersionNumICCardDeviceFailed(-20017);
                }
                System.arraycopy(reTData.getData(), 0, dataVersion, 0, len - 1 );

            } catch (IDCardReaderException e) {
                LogHelper.e(
                        "Get_VersionNum " + index + " failed!Reason: " + e.getMessage() + "Error code: " + e.getErrorCode() + "Internal error code: " + e.getInternalErrorCode());
                throw IDCardReaderException.Get_VersionNumICCardDeviceFailed(e.getInternalErrorCode());
            }
        }
        return true;
    }


    /*
    * 设置串口波特率
    * @param BaudRate
    *          9600，115200....
    */
    public void SetBaudRate(int BaudRate) {
        // Only stored here; it is applied at the next open, and zero or negative values keep the
        // previous setting.
        if (BaudRate > 0) {
            this.BaudRate = BaudRate;
        }
    }

    /***
     *  TYPEA Halt
     * **/
    public boolean ISO14443A_SetHalt(int index, byte dataType)
            throws IDCardReaderException {
            synchronized (deviceLock) {
                try {
                    ICCardReaderSendData sendData = new ICCardReaderSendData();
                    ICCardReaderRetData reTData = new ICCardReaderRetData();
                    // Command 6 with one data byte; anything but 'N' or 'A' returns false without
                    // contacting the device. On a non-zero status the first reply data byte is
                    // logged, and the catch rethrows the failure as a halt failure with the same
                    // internal code.
                    sendData.setCmd((byte) 6);
                    if (dataType != 'N' && dataType != 'A') {
                        LogHelper.e("Error  dateType ! Only select N or A");
                        return false;
                    }
                    byte[] inData = {dataType};
                    sendData.setData(inData);
                    ic_controlDevice(index, sendData, reTData, 2000);

                    if (reTData.getStatus() != 0) {
                        byte[] ret_code = new byte[1];
                        reTData.getDataLen();
                        System.arraycopy(reTData.getData(), 0, ret_code, 0, 1);
                        LogHelper.e("SerHalt Erroor return code: " + ret_code[0]);
                        throw IDCardReaderException.MF_SET_HaltFailed(
                                -21000 - reTData.getStatus());
                    }

                } catch (IDCardReaderException e) {
                    LogHelper.e(
                            "SetHalt failed "
                                    + index
                                    + " failed!Reason: "
                                    + e.getMessage()
                                    + "Error code: "
                                    + e.getErrorCode()
                                    + "Internal error code: "
                                    + e.getInternalErrorCode());
                    throw IDCardReaderException.MF_SET_HaltFailed(e.getInternalErrorCode());
                }
            }
        return true;
    }

    public boolean ISO15693_Inventory(int index,byte flag,byte AFI,byte MaskLen,byte[] MaskValue,byte[] uid) throws IDCardReaderException{
        boolean nRet = false;
        synchronized (deviceLock) {
            // Checks run before any I/O: uid must be non-null with room for 8 bytes, and a
            // positive MaskLen needs a MaskValue of exactly that length; a failed check throws
            // with -9999. Exceptions here are not caught and wrapped again, so controlDevice
            // failures reach the caller unchanged.
            if( null == uid || uid.length < 8 || (MaskLen > 0 && (null == MaskValue || MaskValue.length != MaskLen)) ) {
                throw IDCardReaderException.ISO15693_INVENTORY_Failed(-9999); 
            }
            ICCardReaderSendData sendData = new ICCardReaderSendData();
            ICCardReaderRetData reTData = new ICCardReaderRetData();
            sendData.setCmd((byte) 16);
            // The payload is flag, AFI and MaskLen, then MaskLen mask bytes; MaskLen 2 gives 5
            // bytes.
            byte[] inData = new byte[3+MaskLen];
            inData[0] = flag;
            inData[1] = AFI;
            inData[2] = MaskLen;
            if( MaskLen > 0) {
                System.arraycopy(MaskValue, 0, inData,3,MaskLen);
            }
            sendData.setData(inData);
            ic_controlDevice(index, sendData, reTData, 2000);

            if (reTData.getStatus() != 0) {
                byte[] ret_code = new byte[1];
                reTData.getDataLen();
                System.arraycopy(reTData.getData(), 0, ret_code, 0, 1);
                LogHelper.e("ISO15693_Inventory Erroor return code: " + ret_code[0]);
                throw IDCardReaderException.ISO15693_INVENTORY_Failed(
                        -21000 - reTData.getStatus());
            }
            // Only the first 8 reply bytes are copied; a shorter reply returns false without
            // throwing.
            inData = reTData.getData();
            if( inData.length >= 8) {
                System.arraycopy(inData, 0, uid, 0, 8);
                nRet = true;
            }

        }
        return nRet;
    }
    
    public String GetBankCardNum(int index) throws IDCardReaderException{
        synchronized (deviceLock) {
            String strRet = "";
            ICCardReaderSendData sendData = new ICCardReaderSendData();
            ICCardReaderRetData reTData = new ICCardReaderRetData();
            // Command 39 with a fixed two-byte parameter; as in ISO15693_Inventory, exceptions
            // propagate without being wrapped again.
            sendData.setCmd((byte) 39);
            byte[] inData = new byte[2];
            inData[0] = 0x24;
            inData[1] = 0x00;
            sendData.setData(inData);
            ic_controlDevice(index, sendData, reTData, 2000);

            if (reTData.getStatus() != 0) {
                byte[] ret_code = new byte[1];
                System.arraycopy(reTData.getData(), 0, ret_code, 0, 1);
                LogHelper.e("GetBankCardNum Error return code: " + ret_code[0]);
                throw IDCardReaderException.GetBankCardNumFail(
                        -21000 - reTData.getStatus());
            }
            inData = reTData.getData();
            reTData.getDataLen();
            
            
            // The first reply byte says how many hex characters of the rest form the number, and
            // the (length - 1) * 2 bound allows two characters per byte. With 10 remaining bytes
            // (20 characters) and a first byte of 19, the first 19 characters are kept. The byte
            // is signed, so 0 or values above 127 give an empty string.
            byte CardLen = inData[0];
            if(  CardLen > 0 && CardLen <= (inData.length - 1)*2 ) {
                strRet = ToolUtils.bytesToHexString(inData,1,inData.length - 1);
                LogHelper.i("Org cardNum length = " + strRet.length());
                strRet = strRet.substring(0, CardLen);
                LogHelper.i("carLen = :"+ CardLen);
            }else{
                LogHelper.e("cardNumLen = " + CardLen +",but dataLen = " + (inData.length - 1) );
                strRet = "";
            }
            return strRet;
        }
    }

}
