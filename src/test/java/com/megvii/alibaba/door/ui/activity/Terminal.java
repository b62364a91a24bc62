package com.megvii.alibaba.door.ui.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The door terminal as the recognition-screen tests meet it: a licensed, logged-in device with its
 * lock set, bound on the management stand-in, and its board and camera stand-ins.
 */
final class Terminal {

    private Terminal() {
    }

    /** Starts the stand-in servers, waiting while another run on this machine holds their ports. */
    static void startServers() throws Exception {
        long end = System.currentTimeMillis() + 10 * 60_000;
        while (true) {
            try {
                Servers.start();
                return;
            } catch (BindException e) {
                Servers.stop();
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(2000);
            }
        }
    }

    /**
     * Saves the state of a logged-in device with its lock set (plus the given preferences), binds
     * its pad on the management stand-in as the login did, and launches it up to the recognition
     * screen.
     */
    static RecognizeActivity launch(AppRun run, Object... prefs) {
        AppRun.saveState(true, true);
        SharePreferenceHelper sp = new SharePreferenceHelper(AppRun.app());
        for (int i = 0; i < prefs.length; i += 2) {
            Object v = prefs[i + 1];
            if (v instanceof Boolean) sp.setBoolValue((String) prefs[i], (Boolean) v);
            else if (v instanceof Integer) sp.setIntValue((String) prefs[i], (Integer) v);
            else sp.setStringValue((String) prefs[i], (String) v);
        }
        Servers.koala.addAccount(AppRun.ACCOUNT, AppRun.PASSWORD);
        KoalaServer.Pad pad = Servers.koala.pad(AppUtil.getDeviceToken());
        pad.account = AppRun.ACCOUNT;
        pad.bound = true;
        run.launch();
        Activity top = run.run(1000);
        assertTrue(String.valueOf(top), top instanceof RecognizeActivity);
        return (RecognizeActivity) top;
    }

    /**
     * Runs the app until the condition holds, for at most the given time; with frames, the open
     * cameras deliver a frame every 100 ms as a camera in front of the door does.
     */
    static boolean until(AppRun run, long millis, boolean frames, BooleanSupplier condition) {
        for (long t = 0; t < millis; t += 100) {
            if (condition.getAsBoolean()) return true;
            if (frames) TerminalCamera.frame();
            run.run(100);
        }
        return condition.getAsBoolean();
    }

    static boolean shows(Activity a, Class<?> fragment) {
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f.isVisible() && f.getClass() == fragment) return true;
        }
        return false;
    }

    static void key(Activity a, int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    static void click(AppRun run, View v) {
        assertTrue(v.performClick());
        run.run(100);
    }

    /** Types the digits on a keypad (the keys whose first child shows the digit), then confirms. */
    static void enter(AppRun run, View pad, String digits) {
        for (char c : digits.toCharArray()) {
            click(run, digitKey(pad, String.valueOf(c)));
        }
        click(run, pad.findViewById(com.megvii.alibaba.R.id.layout_key_confirm));
    }

    private static View digitKey(View v, String digit) {
        if (v instanceof LinearLayout && ((LinearLayout) v).getChildCount() > 0
                && ((LinearLayout) v).getChildAt(0) instanceof TextView
                && digit.contentEquals(((TextView) ((LinearLayout) v).getChildAt(0)).getText())
                && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View k = digitKey(((ViewGroup) v).getChildAt(i), digit);
                if (k != null) return k;
            }
        }
        return null;
    }

    /**
     * The app as the device runs it, with sound: Robolectric's media player plays each of the
     * app's sound files as a 1 s clip. Set before the app starts, since its board manager loads
     * the alarm sound when it is made.
     */
    public static class WithSound extends com.megvii.alibaba.door.core.DoorApplication {
        @Override
        public void onCreate() {
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                    source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
            super.onCreate();
        }
    }

    /**
     * The terminal's cameras: Robolectric's camera that also offers the 1280x960 NV21 preview the
     * board's cameras give, fills the buffers the app hands it (one frame per free buffer, as a
     * real camera does), and keeps the cameras the app opened so a run can make them deliver.
     */
    @Implements(Camera.class)
    public static class TerminalCamera extends ShadowCamera {
        static final List<Camera> opened = new ArrayList<>();
        private final java.util.ArrayDeque<byte[]> free = new java.util.ArrayDeque<>();

        @Implementation
        protected static Camera open(int id) {
            Camera c = ShadowCamera.open(id);
            Camera.Parameters p = c.getParameters();
            shadowOf(p).addSupportedPreviewSize(1280, 960);
            c.setParameters(p);
            synchronized (opened) {
                opened.add(c);
            }
            return c;
        }

        @Implementation
        protected void addCallbackBuffer(byte[] buffer) {
            synchronized (free) {
                free.add(buffer);
            }
        }

        /** Every open, previewing camera fills a free buffer with a grey frame and hands it over. */
        static void frame() {
            List<Camera> cams;
            synchronized (opened) {
                cams = new ArrayList<>(opened);
            }
            for (Camera c : cams) {
                TerminalCamera s = (TerminalCamera) org.robolectric.shadow.api.Shadow.extract(c);
                if (s.isReleased() || !s.isPreviewing()) continue;
                byte[] b;
                synchronized (s.free) {
                    b = s.free.poll();
                }
                if (b == null) continue;
                java.util.Arrays.fill(b, (byte) 128);
                s.invokePreviewCallback(b);
            }
        }
    }
}
