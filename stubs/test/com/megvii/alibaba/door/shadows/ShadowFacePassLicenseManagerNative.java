// Stand-in for the Megvii licence manager behind megvii.facepass.FacePassLicenseManagerNative
// (libfacepassandroid, libMegviiLicenseManager-0.3.1, absent here). The licence check stays in force:
// it never grants a licence and makes no key (no expiry time, every licence refused).
package com.megvii.alibaba.door.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import megvii.facepass.FacePassLicenseManagerNative;

@Implements(FacePassLicenseManagerNative.class)
public class ShadowFacePassLicenseManagerNative {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String Init(boolean debug) {
        return "";
    }

    /** Non-zero: refused. */
    @Implementation
    protected static int setLicense(String license) {
        return -1;
    }

    /** The auth request context: only what is asked for, no device key. */
    @Implementation
    protected static String getContext(String licenseInfo, int size) {
        return licenseInfo + ";" + size;
    }

    /** No licence: expired. */
    @Implementation
    protected static long getExpireTime(String type) {
        return 0;
    }
}
