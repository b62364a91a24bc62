// Stand-in for the board's "wiegand_service" system service: ContextImpl.getSystemService hands out one
// android.wzl.WiegandManager stand-in; every other service as Robolectric's ShadowContextImpl does.
package com.megvii.alibaba.door.shadows;

import android.wzl.WiegandManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowWiegandContextImpl extends ShadowContextImpl {

    private static final WiegandManager sWiegandManager = new WiegandManager();

    @Implementation
    @Override
    protected Object getSystemService(String name) {
        if ("wiegand_service".equals(name)) {
            return sWiegandManager;
        }
        return super.getSystemService(name);
    }
}
