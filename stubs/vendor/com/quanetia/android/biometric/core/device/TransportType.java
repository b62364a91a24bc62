// Stand-in for the Quanetia biometric core SDK's TransportType (vendor jar, absent here): how a reader is attached.
package com.quanetia.android.biometric.core.device;

public enum TransportType {
    USB,
    SERIAL
}
