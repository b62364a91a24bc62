// Stand-in for the System.loadLibrary("MegviiLicenseManager-0.3.1") block of megvii.facepass.auth.FacePassAuth
// (library absent here); the class's own code runs unchanged.
package com.megvii.alibaba.door.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import megvii.facepass.auth.FacePassAuth;

@Implements(FacePassAuth.class)
public class ShadowFacePassAuth {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
