package com.megvii.alibaba.door.presenter;

import android.app.Activity;
import android.hardware.Camera;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.manager.FacePassManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import megvii.facepass.FacePassHandler;
import megvii.facepass.FacePassNative;
import megvii.facepass.types.FacePassConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the recognition tests give the door: the terminal's cameras and the frames they see, and
 * the running face engine of a licensed device. Test support only.
 */
public final class FaceRig {

    public static final int W = 1280, H = 960;

    private FaceRig() {
    }

    /**
     * The engine a licensed device has running: the FacePassHandler that FacePassManager builds
     * once the licence check passes. The licence stays refused here (FacePassAuth.getAuthStatus()
     * is false, and the handler's constructor refuses too), so the handler is allocated without
     * its constructor and given a handle of the engine stand-in: the run starts behind the licence
     * gate, as AppRun.saveState does for the saved state. The app's own public calls then apply
     * its config and create its local groups.
     */
    public static void licensedEngine() throws Exception {
        FacePassManager manager = FacePassManager.getInstance(AppRun.app());
        FacePassConfig config = new FacePassConfig();
        config.fileRootPath = AppRun.app().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
        GlobalVariable.sFacePassDBPath = config.fileRootPath;
        java.lang.reflect.Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        FacePassHandler handler = (FacePassHandler) unsafe.getClass()
                .getMethod("allocateInstance", Class.class).invoke(unsafe, FacePassHandler.class);
        AppRun.field(FacePassHandler.class, "nativeHandle").set(handler, FacePassNative.initHandle(config));
        AppRun.field(FacePassManager.class, "mFacePassHandler").set(manager, handler);
        manager.resetFacePassConfig();
        manager.sendMsgCreateLocalGroup();
    }

    /** The RGB camera hands the frame to the app, as its driver does. */
    public static void show(Activity recognize, byte[] nv21) {
        Camera camera = AppRun.recognitionCamera(recognize, "mCameraManager");
        if (camera != null) {
            shadowOf(camera).invokePreviewCallback(nv21);
        }
    }

    /** Keeps showing the frame (10 a second) until the condition holds or the bound runs out. */
    public static boolean showUntil(AppRun run, Activity recognize, byte[] nv21, long bound,
            java.util.function.BooleanSupplier done) {
        return run.runUntil(bound, () -> show(recognize, nv21), done);
    }

    /**
     * An NV21 frame: dark background, a bright square face of the given side centred at (cx, cy);
     * kind 0 shades it from a bright centre outwards, kind 1 with horizontal, kind 2 with vertical
     * bands (other people).
     */
    public static byte[] frame(int cx, int cy, int side, int kind) {
        byte[] f = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                f[y * W + x] = (byte) lumaAt(x, y, cx, cy, side, kind);
            }
        }
        java.util.Arrays.fill(f, W * H, f.length, (byte) 128);
        return f;
    }

    /** An empty scene (no face). */
    public static byte[] empty() {
        byte[] f = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(f, 0, W * H, (byte) 40);
        java.util.Arrays.fill(f, W * H, f.length, (byte) 128);
        return f;
    }

    /** The luminance plane of a frame, as the engine reads it. */
    public static byte[] luma(byte[] nv21) {
        return java.util.Arrays.copyOf(nv21, W * H);
    }

    /** A JPEG photo of the face of {@link #frame} as the upright (90 degrees turned) camera picture. */
    public static byte[] photo(int cx, int cy, int side, int kind) throws Exception {
        BufferedImage img = new BufferedImage(H, W, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < W; y++) {
            for (int x = 0; x < H; x++) {
                // upright pixel (x, y) shows camera pixel (y, H - 1 - x)
                int v = lumaAt(y, H - 1 - x, cx, cy, side, kind);
                img.setRGB(x, y, v << 16 | v << 8 | v);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static int lumaAt(int x, int y, int cx, int cy, int side, int kind) {
        int dx = x - cx, dy = y - cy;
        if (Math.abs(dx) >= side / 2 || Math.abs(dy) >= side / 2) {
            return 40;
        }
        if (kind == 0) {
            return 200 - (int) (110 * Math.sqrt(dx * dx + dy * dy) / (side * 0.71));
        }
        int band = kind == 1 ? dy : dx;
        return (band + side / 2) / (side / 8) % 2 == 0 ? 190 : 100;
    }

    /** The texts of the card the recognition screen shows now (the card root at full alpha), or "". */
    public static String card(Activity recognize) {
        android.view.View cards = recognize.findViewById(com.megvii.alibaba.R.id.v_card_recognize_activity);
        if (cards.getVisibility() != android.view.View.VISIBLE) {
            return "";
        }
        int[] roots = {com.megvii.alibaba.R.id.layout_card_large, com.megvii.alibaba.R.id.layout_card_yellow,
                com.megvii.alibaba.R.id.layout_card_error, com.megvii.alibaba.R.id.layout_card_normal};
        for (int id : roots) {
            android.view.View root = cards.findViewById(id);
            if (root.getAlpha() == 1f) {
                StringBuilder out = new StringBuilder();
                texts(root, out);
                return out.toString();
            }
        }
        return "";
    }

    private static void texts(android.view.View v, StringBuilder out) {
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
