package com.megvii.alibaba.door.presenter;

import android.graphics.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest {
    @Test
    public void t() throws Exception {
        byte[] f = com.megvii.alibaba.door.util.ImageNativeUtil.rotateYUV420Degree90(FaceRig.frame(640, 480, 400, 0), 1280, 960);
        YuvImage y = new YuvImage(f, ImageFormat.NV21, 960, 1280, null);
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        boolean ok = y.compressToJpeg(new Rect(0, 0, 960, 1280), 100, o);
        byte[] g = com.megvii.alibaba.door.util.ImageNativeUtil.rotateYUV420Degree90(FaceRig.frame(300, 300, 360, 1), 1280, 960);
        java.io.ByteArrayOutputStream o2 = new java.io.ByteArrayOutputStream();
        new YuvImage(g, ImageFormat.NV21, 960, 1280, null).compressToJpeg(new Rect(0, 0, 960, 1280), 100, o2);
        System.out.println("DBG bob-vs-alice " + com.megvii.alibaba.stub.Servers.similarity(o2.toByteArray(), FaceRig.photo(640,480,400,0)));
        byte[] la = FaceRig.luma(FaceRig.frame(640, 480, 400, 0)), lb = FaceRig.luma(FaceRig.frame(300, 300, 360, 1));
        byte[] fa = com.megvii.alibaba.door.shadows.ShadowFacePassNative.featureOf(la, 1280, 960), fb = com.megvii.alibaba.door.shadows.ShadowFacePassNative.featureOf(lb, 1280, 960);
        java.lang.reflect.Method m = com.megvii.alibaba.door.shadows.ShadowFacePassNative.class.getDeclaredMethod("similarity", byte[].class, byte[].class); m.setAccessible(true);
        System.out.println("DBG feat a-a " + m.invoke(null, fa, fa) + " a-b " + m.invoke(null, fa, fb));
        System.out.println("DBG jpeg " + ok + " " + o.size() + " shadow " + org.robolectric.shadow.api.Shadow.extract(y));
        System.out.println("DBG sim " + com.megvii.alibaba.stub.Servers.similarity(o.toByteArray(), FaceRig.photo(640,480,400,0)));
    }
}
