// Stand-in for the Quanetia biometric core SDK's BiometricDevice (vendor jar, absent here): base of the
// reader classes, holding the transport that carries their frames.
package com.quanetia.android.biometric.core.device;

import android.content.Context;

import java.util.Map;

public abstract class BiometricDevice {

    protected Context context;
    protected TransportDevice transportDevice;

    public BiometricDevice(Context context, TransportType transportType, Map<String, Object> parameters) {
        this.context = context;
        this.transportDevice = new TransportDevice(transportType, parameters);
    }
}
