// Stand-in for the Quanetia biometric core SDK's BiometricHandleException (vendor jar, absent here).
package com.quanetia.android.biometric.core.exception;

public class BiometricHandleException extends Exception {

    private final int errorCode;
    private final int internalErrorCode;

    public BiometricHandleException(String message, int errorCode) {
        this(message, errorCode, errorCode);
    }

    public BiometricHandleException(String message, int errorCode, int internalErrorCode) {
        super(message);
        this.errorCode = errorCode;
        this.internalErrorCode = internalErrorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getInternalErrorCode() {
        return internalErrorCode;
    }
}
