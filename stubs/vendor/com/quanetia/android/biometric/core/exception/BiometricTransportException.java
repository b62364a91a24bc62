// Stand-in for the Quanetia biometric core SDK's BiometricTransportException (vendor jar, absent here).
package com.quanetia.android.biometric.core.exception;

public class BiometricTransportException extends Exception {

    private final int errorCode;

    public BiometricTransportException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
