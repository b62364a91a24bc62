package com.megvii.alibaba.door;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.Md5;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way the device's launcher and window manager would under Robolectric: starts
 * activities that the app asks for, runs the main looper, and reads what the screen shows.
 */
public final class AppRun {

    /** The management-server stand-in's address, as a user types it on the login page. */
    public static final String KOALA_HOST = "http://127.0.0.2";
    public static final String ACCOUNT = "admin@door.test";
    public static final String PASSWORD = "123456";

    private final List<Activity> mStarted = new ArrayList<>();
    /** Every activity started in this test, so that reset() can close them. */
    private static final List<org.robolectric.android.controller.ActivityController<?>> sControllers = new ArrayList<>();
    /** Uncaught exceptions of background threads; the app's CrashHandler would end the JVM. */
    public final List<Throwable> crashes = new ArrayList<>();
    /** Intents the app started that name no class of its own (another app's action). */
    public final List<Intent> implicit = new ArrayList<>();

    public AppRun() {
        // The terminal's two cameras: 0 at the back (the IR one), 1 at the front.
        for (int id = 0; id < 2; id++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(id, info);
        }
        // The device plays its bundled sounds (open-door tone, alarm): each takes 1 s.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            synchronized (crashes) {
                crashes.add(e);
            }
        });
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Saved state of a device whose licensed engine reported its search model (the only part of a
     * licence the app keeps), optionally logged in (offline mode) and with the lock set up.
     */
    public static void saveState(boolean loggedIn, boolean lockSet) {
        Application app = app();
        SharePreferenceHelper prefs = new SharePreferenceHelper(app);
        prefs.setIntValue(Md5.md5String(AppUtil.getAppVersion(app) + AppUtil.getAppCode(app)
                + "2023/12/30 19:08:25"), 1);
        if (loggedIn) {
            prefs.setStringValue("service_address", KOALA_HOST);
            prefs.setStringValue("account", ACCOUNT);
            prefs.setStringValue("password", PASSWORD);
            prefs.setIntValue("sp_koala_mode", 1);
            bindPad();
        }
        if (lockSet) {
            prefs.setStringValue("setting_lock_position", "Front door");
        }
    }

    /**
     * The management server's side of that login, when its stand-in runs: the account, and this
     * device's pad bound to it in offline mode (else the server answers the pad's calls with -2008,
     * on which the app resets itself to the login page).
     */
    private static void bindPad() {
        com.megvii.alibaba.stub.KoalaServer koala = com.megvii.alibaba.stub.Servers.koala;
        if (koala == null) {
            return;
        }
        synchronized (koala) {
            if (!koala.accounts.containsKey(ACCOUNT)) {
                koala.addAccount(ACCOUNT, PASSWORD);
            }
            com.megvii.alibaba.stub.KoalaServer.Pad pad = koala.pad(AppUtil.getDeviceToken());
            pad.account = ACCOUNT;
            pad.deviceType = 4;
            pad.searchModel = 1;
            pad.bound = true;
        }
    }

    /**
     * Forgets the app's singletons, so that the next test's application builds its own (call it
     * after each test of a class with several). Robolectric keeps static fields between tests.
     */
    public static void reset() {
        // Close the screens, so that their camera and feed threads stop before the next test.
        for (org.robolectric.android.controller.ActivityController<?> c : sControllers) {
            try {
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // a screen that can't close cleanly is left to the next test's new application
            }
        }
        sControllers.clear();
        String[][] singletons = {
                {"com.megvii.alibaba.door.log.Logger", "instance"},
                {"com.megvii.alibaba.door.util.EventBusUtil", "instance"},
                {"com.megvii.alibaba.door.data.manager.UpdateManager", "sInstance"},
                {"com.megvii.alibaba.door.data.manager.RemoteParamsSettingManager", "instance"},
                {"com.megvii.alibaba.door.data.manager.LanguageManager", "instance"},
                {"com.megvii.alibaba.door.data.manager.FacePassManager", "instance"},
                {"com.megvii.alibaba.door.data.manager.DataBaseManager", "instance"},
                {"com.megvii.alibaba.door.data.manager.LocalOfflineManager", "instance"},
                {"com.megvii.alibaba.door.data.local.download.DownloadManager", "sInstance"},
        };
        try {
            for (String[] s : singletons) {
                java.lang.reflect.Field f = Class.forName(s[0]).getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches InitActivity as the launcher does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), "com.megvii.alibaba.door.ui.activity.InitActivity");
        return start(intent);
    }

    /** Creates, starts and resumes the activity the intent names. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(cls, intent);
            sControllers.add(controller);
            Activity activity = controller.setup().get();
            mStarted.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Runs the main looper for the given time in steps, giving background threads real time too,
     * and starts every activity the app asks for on the way.
     */
    public Activity run(long millis) {
        ShadowLooper looper = shadowOf(app().getMainLooper());
        for (long t = 0; t < millis; t += 100) {
            looper.idleFor(Duration.ofMillis(100));
            sleep(20);
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    start(next);
                } else {
                    implicit.add(next);
                }
            }
        }
        return top();
    }

    /** The newest activity that is still alive. */
    public Activity top() {
        for (int i = mStarted.size() - 1; i >= 0; i--) {
            Activity a = mStarted.get(i);
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** The texts of every visible TextView (and its subclasses) on the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.length() > 0) {
                out.add(s.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Lays the window out at 800 x 1280 and saves what it shows as a PNG. */
    public static File savePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1280);
        Bitmap bitmap = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The running application, as the app's own code reaches it. */
    public static DoorApplication door() {
        return DoorApplication.getInstance();
    }
}
