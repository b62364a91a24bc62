package com.megvii.alibaba.door;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.Md5;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way the device's launcher and window manager would under Robolectric: starts
 * activities that the app asks for, runs the main looper, and reads what the screen shows.
 * As a JUnit rule ({@code @Rule public final AppRun run = new AppRun()}) it also starts the stand-in
 * servers before each test, with the saved state and camera setup chosen below, and stops them and
 * resets the app after it.
 */
public final class AppRun implements TestRule {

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
    /** What the rule sets up before each test, besides the stand-in servers. */
    private boolean mLoggedIn, mRanThisBuildBefore, mCameraPreview;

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

    /** As a rule: each test starts on a logged-in device (saveState(true, true)). */
    public AppRun loggedIn() {
        mLoggedIn = true;
        return this;
    }

    /**
     * As a rule: the device has run this build before, so its start keeps the engine's database and
     * the synced subjects (a first start wipes them a second after the first sync).
     */
    public AppRun ranThisBuildBefore() {
        mRanThisBuildBefore = true;
        return this;
    }

    /** As a rule: the terminal's cameras offer the 1280x960 preview the app asks for. */
    public AppRun cameraPreview() {
        mCameraPreview = true;
        return this;
    }

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                Servers.start();
                try {
                    if (mLoggedIn) {
                        saveState(true, true);
                    }
                    if (mRanThisBuildBefore) {
                        prefs().setStringValue("last_build_version", "V3.2.0");
                    }
                    if (mCameraPreview) {
                        offerCameraPreviewSize();
                    }
                    test.evaluate();
                } finally {
                    Servers.stop();
                    reset();
                }
            }
        };
    }

    /** Each camera's saved parameters (kept per camera id) list the 1280x960 preview size. */
    private static void offerCameraPreviewSize() {
        for (int id = 0; id < 2; id++) {
            Camera camera = Camera.open(id);
            Camera.Parameters p = camera.getParameters();
            shadowOf(p).addSupportedPreviewSize(1280, 960);
            camera.setParameters(p);
            camera.release();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharePreferenceHelper prefs() {
        return new SharePreferenceHelper(app());
    }

    /** This device's pad on the management-server stand-in. */
    public static KoalaServer.Pad pad() {
        return Servers.koala.pad(AppUtil.getDeviceToken());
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

    /** Launches the app and runs it for a second: a logged-in device with its lock set is then on the recognition screen. */
    public RecognizeActivity launchToRecognition() {
        launch();
        Activity top = run(1000);
        assertTrue(String.valueOf(top), top instanceof RecognizeActivity);
        return (RecognizeActivity) top;
    }

    /** Opens engineering mode from the recognition screen on top, as its password pad does, and runs it 1.5 s. */
    public com.megvii.alibaba.door.ui.activity.EngineerActivity openEngineering() {
        com.megvii.alibaba.door.ui.activity.EngineerActivity.startActivity(top());
        Activity top = run(1500);
        assertTrue(String.valueOf(top), top instanceof com.megvii.alibaba.door.ui.activity.EngineerActivity);
        return (com.megvii.alibaba.door.ui.activity.EngineerActivity) top;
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

    /** Runs the app in 100 ms steps until the condition holds or the time (app time) is up; says whether it holds. */
    public boolean runUntil(long millis, BooleanSupplier condition) {
        return runUntil(millis, null, condition);
    }

    /** The same, doing the step (a camera frame, say) before each 100 ms. */
    public boolean runUntil(long millis, Runnable eachStep, BooleanSupplier condition) {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
            if (eachStep != null) {
                eachStep.run();
            }
            run(100);
        }
        return condition.getAsBoolean();
    }

    /** Runs the app until the condition holds, failing the test with what was awaited when the time is up. */
    public void await(String what, long millis, BooleanSupplier condition) {
        await(what, millis, null, condition);
    }

    /** The same, doing the step (a camera frame, say) before each 100 ms. */
    public void await(String what, long millis, Runnable eachStep, BooleanSupplier condition) {
        assertTrue("not reached in " + millis + " ms: " + what + "; screen " + top() + ", crashes " + crashes,
                runUntil(millis, eachStep, condition));
    }

    /** Clicks the view as a finger does (it must be enabled, and shown or have a click handler), then runs the app 100 ms. */
    public void click(View view) {
        assertTrue("not clickable: " + view, view != null && view.isEnabled() && (view.isShown() || view.hasOnClickListeners()));
        view.performClick();
        run(100);
    }

    /** Types the digits on a keypad (the keys whose first child shows the digit), then presses its confirm key. */
    public void typeOnKeypad(View pad, String digits) {
        for (char c : digits.toCharArray()) {
            click(keypadKey(pad, String.valueOf(c)));
        }
        click(pad.findViewById(com.megvii.alibaba.R.id.layout_key_confirm));
    }

    /** The keypad key (layout_key_*) that shows the digit, or null. */
    public static View keypadKey(View v, String digit) {
        if (v instanceof LinearLayout && ((ViewGroup) v).getChildCount() > 0
                && ((ViewGroup) v).getChildAt(0) instanceof TextView
                && digit.contentEquals(((TextView) ((ViewGroup) v).getChildAt(0)).getText())
                && v.getId() != View.NO_ID && v.getResources().getResourceEntryName(v.getId()).startsWith("layout_key_")) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View k = keypadKey(((ViewGroup) v).getChildAt(i), digit);
                if (k != null) {
                    return k;
                }
            }
        }
        return null;
    }

    /** The board (or a keyboard) presses the key on the activity's window; says whether it was handled. */
    public static boolean pressKey(Activity activity, int keyCode) {
        return activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
    }

    /** The drawable resource the image view shows (0: none). */
    public static int imageResource(android.widget.ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The fragment the activity shows (the others are hidden), or null. */
    public static Fragment shownFragment(Activity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertTrue("two fragments shown", shown == null);
                shown = f;
            }
        }
        return shown;
    }

    /** The class of the fragment the activity shows, or null. */
    public static Class<?> shownFragmentClass(Activity activity) {
        Fragment shown = shownFragment(activity);
        return shown == null ? null : shown.getClass();
    }

    /** The text of the TextView with the id under the root view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with the id on the activity's window. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Sets the text of the TextView (or EditText) with the id under the root view, as typing does. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Sets the text of the TextView (or EditText) with the id on the activity's window, as typing does. */
    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** The declared field, made accessible. */
    public static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * A camera the recognition screen's presenter opened: the RGB one (manager field
     * "mCameraManager") or the infrared one ("mInfraredCameraManager"); null while it has none.
     */
    public static Camera recognitionCamera(Activity recognize, String managerField) {
        try {
            Object presenter = field(com.megvii.alibaba.door.core.BaseDoorActivity.class, "mPresenter").get(recognize);
            Object manager = field(com.megvii.alibaba.door.presenter.RecognizePresenter.class, managerField).get(presenter);
            return manager == null ? null
                    : (Camera) field(com.megvii.alibaba.door.data.camera.CameraManager.class, "camera").get(manager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands one grey preview frame to each open camera of the recognition screen (RGB, and IR when
     * liveness uses it), as the camera driver would; false while the RGB camera is not previewing.
     */
    public static boolean feedGreyFrame(Activity recognize) {
        boolean fed = false;
        for (String manager : new String[]{"mInfraredCameraManager", "mCameraManager"}) {
            Camera camera = recognitionCamera(recognize, manager);
            fed = camera != null && shadowOf(camera).isPreviewing();
            if (fed) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                byte[] nv21 = new byte[size.width * size.height * 3 / 2];
                java.util.Arrays.fill(nv21, (byte) 128);
                shadowOf(camera).invokePreviewCallback(nv21);
            }
        }
        return fed;
    }

    /** The board's relay (IO5) was set and then released again after the given count of its writes. */
    public static boolean relayPulsedSince(int writesBefore) {
        List<Integer> w = com.hwit.HwitManager.getIOWrites(5);
        w = w.subList(Math.min(writesBefore, w.size()), w.size());
        return w.indexOf(1) >= 0 && w.lastIndexOf(0) > w.indexOf(1);
    }

    /** The newest activity that is still alive. */
    public Activity top() {
        List<Activity> alive = alive();
        return alive.isEmpty() ? null : alive.get(alive.size() - 1);
    }

    /** The activities still alive, oldest first (a screen started just after another covers it). */
    public List<Activity> alive() {
        List<Activity> out = new ArrayList<>();
        for (Activity a : mStarted) {
            if (!a.isFinishing() && !a.isDestroyed()) {
                out.add(a);
            }
        }
        return out;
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
