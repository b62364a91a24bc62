package com.megvii.alibaba.door.data.manager;

import android.app.Activity;

import android.hardware.Camera;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.BaseDoorActivity;
import com.megvii.alibaba.door.data.camera.CameraManager;
import com.megvii.alibaba.door.presenter.RecognizePresenter;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import java.net.BindException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** What the background-job tests share: the stand-ins, a logged-in running app, waiting on a job. */
final class Jobs {

    private Jobs() {
    }

    /** Starts the stand-ins; other JVMs on this machine may hold the loopback ports for a while. */
    static void startServers() throws Exception {
        for (int i = 0; ; i++) {
            try {
                Servers.start();
                return;
            } catch (BindException e) {
                Servers.stop();
                if (i == 300) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /** A logged-in device's saved state, with the server's side of it: this device's pad, bound (offline mode). */
    static KoalaServer.Pad boundPad() {
        AppRun.saveState(true, true);
        return Servers.koala.pad(AppUtil.getDeviceToken());
    }

    static SharePreferenceHelper prefs() {
        return new SharePreferenceHelper(AppRun.app());
    }

    /**
     * A logged-in device with its lock set, that has run this app version before (else the first
     * start wipes the synced subjects a second after the first sync), launched to the recognition screen.
     */
    static AppRun launchLoggedIn() {
        AppRun.saveState(true, true);
        prefs().setStringValue("last_build_version", "V3.2.0");
        AppRun run = new AppRun();
        // The terminal's cameras preview at 1280 x 960, the size the app asks for.
        for (int id = 0; id < 2; id++) {
            Camera camera = Camera.open(id);
            Camera.Parameters p = camera.getParameters();
            shadowOf(p).addSupportedPreviewSize(1280, 960);
            camera.setParameters(p);
            camera.release();
        }
        run.launch();
        Activity top = run.run(500);
        assertEquals(RecognizeActivity.class, top.getClass());
        return run;
    }

    /**
     * Hands one grey preview frame to each open camera of the recognition screen (RGB, and IR when
     * liveness uses it), as the camera driver would; false while the RGB camera is not previewing.
     */
    static boolean feedFrame(Activity recognize) {
        try {
            Object presenter = field(BaseDoorActivity.class, "mPresenter").get(recognize);
            boolean fed = false;
            for (String name : new String[]{"mInfraredCameraManager", "mCameraManager"}) {
                Object manager = field(RecognizePresenter.class, name).get(presenter);
                Camera camera = manager == null ? null : (Camera) field(CameraManager.class, "camera").get(manager);
                fed = camera != null && shadowOf(camera).isPreviewing();
                if (fed) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    byte[] nv21 = new byte[size.width * size.height * 3 / 2];
                    java.util.Arrays.fill(nv21, (byte) 128);
                    shadowOf(camera).invokePreviewCallback(nv21);
                }
            }
            return fed;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field field(Class<?> c, String name) throws NoSuchFieldException {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the app until the condition holds, failing after the bound (app time, ms). */
    static void until(AppRun run, long boundMs, String what, BooleanSupplier done) {
        for (long t = 0; !done.getAsBoolean(); t += 200) {
            assertTrue("timed out: " + what + " " + run.crashes, t < boundMs);
            run.run(200);
        }
    }
}
