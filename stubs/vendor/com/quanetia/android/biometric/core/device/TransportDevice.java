// Stand-in for the Quanetia biometric core SDK's reader transport (vendor jar, absent here): reads and
// writes the reader's device node, parameters "devicePath" or /dev/ttyUSB<index> (USB) or /dev/ttyS<index> (serial).
package com.quanetia.android.biometric.core.device;

import com.quanetia.android.biometric.core.exception.BiometricTransportException;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TransportDevice {

    private final TransportType mType;
    private final Map<String, Object> mParameters;
    private final Map<Integer, FileInputStream> mInputs = new HashMap<>();
    private final Map<Integer, FileOutputStream> mOutputs = new HashMap<>();

    public TransportDevice(TransportType type, Map<String, Object> parameters) {
        mType = type;
        mParameters = parameters == null ? new HashMap<String, Object>() : parameters;
    }

    public TransportType getType() {
        return mType;
    }

    public void init() throws BiometricTransportException {
    }

    public void open(int index) throws BiometricTransportException {
        Object path = mParameters.get("devicePath");
        if (path == null) {
            path = (mType == TransportType.USB ? "/dev/ttyUSB" : "/dev/ttyS") + index;
        }
        try {
            mInputs.put(index, new FileInputStream(path.toString()));
            mOutputs.put(index, new FileOutputStream(path.toString()));
        } catch (IOException e) {
            close(index);
            throw new BiometricTransportException("open " + path + " failed: " + e.getMessage(), -1);
        }
    }

    public void SetConfigUsb(int flag, int baudRate) throws BiometricTransportException {
    }

    public int write(int index, byte[] buf, int len, int timeoutMs) throws BiometricTransportException {
        FileOutputStream out = mOutputs.get(index);
        if (out == null) {
            throw new BiometricTransportException("device " + index + " is not open", -5);
        }
        try {
            out.write(buf, 0, len);
            return len;
        } catch (IOException e) {
            throw new BiometricTransportException("write failed: " + e.getMessage(), -2);
        }
    }

    /** Returns the bytes read, 0 when nothing arrived within timeoutMs. */
    public int read(int index, byte[] buf, int len, int timeoutMs) throws BiometricTransportException {
        FileInputStream in = mInputs.get(index);
        if (in == null) {
            throw new BiometricTransportException("device " + index + " is not open", -5);
        }
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            int available;
            while ((available = in.available()) <= 0) {
                if (System.currentTimeMillis() >= end) {
                    return 0;
                }
                Thread.sleep(5);
            }
            return Math.max(0, in.read(buf, 0, Math.min(len, available)));
        } catch (IOException | InterruptedException e) {
            throw new BiometricTransportException("read failed: " + e.getMessage(), -3);
        }
    }

    public void close(int index) throws BiometricTransportException {
        try {
            closeQuietly(mInputs.remove(index));
            Closeable out = mOutputs.remove(index);
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            throw new BiometricTransportException("close failed: " + e.getMessage(), -4);
        }
    }

    public void free(int index) throws BiometricTransportException {
        close(index);
    }

    public void destroy() {
        for (Closeable c : mInputs.values()) {
            closeQuietly(c);
        }
        for (Closeable c : mOutputs.values()) {
            closeQuietly(c);
        }
        mInputs.clear();
        mOutputs.clear();
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
