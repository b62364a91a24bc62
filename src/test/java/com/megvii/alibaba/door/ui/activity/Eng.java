package com.megvii.alibaba.door.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reaches the engineering screen and works its views as a user would, for the engineering tests. */
final class Eng {
    private Eng() {
    }

    /** Launches the app (a licensed device logged in with the lock set) and opens engineering mode from the recognition screen as the pad does. */
    static EngineerActivity open(AppRun run) {
        run.launch();
        Activity recognize = run.run(1500);
        assertEquals(RecognizeActivity.class, recognize.getClass());
        EngineerActivity.startActivity(recognize);
        Activity top = run.run(1500);
        assertEquals(EngineerActivity.class, top.getClass());
        return (EngineerActivity) top;
    }

    /** Runs the app until the condition holds (at most the given time). */
    static void until(AppRun run, long millis, BooleanSupplier done) {
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 200) {
            run.run(200);
        }
        assertTrue("condition not reached in " + millis + " ms", done.getAsBoolean());
    }

    /** Clicks a view, then lets the app handle it (and its click guards expire). */
    static void click(AppRun run, View v) {
        assertTrue("not clickable: " + v, v.isShown() && v.isEnabled());
        v.performClick();
        run.run(600);
    }

    /** Clicks a view whose handler takes at most one click in 500 ms of wall-clock time (ActivityUtil.canClick). */
    static void guardedClick(AppRun run, View v) {
        try {
            Thread.sleep(520);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        click(run, v);
    }

    static void click(AppRun run, Activity a, int id) {
        click(run, a.findViewById(id));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The fragment the activity shows (the others are hidden). */
    static Fragment shown(Activity a) {
        Fragment shown = null;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertTrue("two fragments shown", shown == null);
                shown = f;
            }
        }
        return shown;
    }

    /** Types a number on the recognition screen's password pad (opened by the given button unless open) and confirms it. */
    static void pad(AppRun run, Activity recognize, int padButton, String digits) {
        if (key(recognize.getWindow().getDecorView(), "0") == null) {
            openPad(run, recognize, padButton);
        }
        // What is left of an earlier try is deleted first.
        for (int i = 0; i < 12 && text(recognize.getWindow().getDecorView(), com.megvii.alibaba.R.id.et_pwd).length() > 0; i++) {
            click(run, recognize, com.megvii.alibaba.R.id.layout_key_delete);
        }
        for (char c : digits.toCharArray()) {
            click(run, key(recognize.getWindow().getDecorView(), String.valueOf(c)));
        }
        click(run, recognize, com.megvii.alibaba.R.id.layout_key_confirm);
    }

    private static void openPad(AppRun run, Activity recognize, int padButton) {
        // A tap on the camera picture (or, without one, anywhere) brings up the screen's buttons.
        View preview = recognize.findViewById(com.megvii.alibaba.R.id.ct_preview);
        if (preview.isShown()) {
            preview.performClick();
        } else {
            recognize.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 400, 0));
        }
        run.run(200);
        click(run, recognize, padButton);
    }

    private static View key(View v, String digit) {
        if (v instanceof LinearLayout && ((ViewGroup) v).getChildCount() > 0
                && ((ViewGroup) v).getChildAt(0) instanceof TextView
                && digit.contentEquals(((TextView) ((ViewGroup) v).getChildAt(0)).getText())
                && v.getId() != View.NO_ID && v.getResources().getResourceEntryName(v.getId()).startsWith("layout_key_")) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View k = key(((ViewGroup) v).getChildAt(i), digit);
                if (k != null) return k;
            }
        }
        return null;
    }

    /** The management-server stand-in knows the saved account and has this device bound to it, as after its login. */
    static KoalaServer.Pad bindPad() {
        KoalaServer.Pad pad = Servers.koala.pad(AppUtil.getDeviceToken());
        Servers.koala.addAccount(AppRun.ACCOUNT, AppRun.PASSWORD);
        pad.account = AppRun.ACCOUNT;
        pad.bound = true;
        return pad;
    }

    /** A parameter of this device as the management-server stand-in last received it (null: none). */
    static String param(String key) {
        com.google.gson.JsonObject params = Servers.koala.pad(AppUtil.getDeviceToken()).params;
        return params.has(key) ? params.getAsJsonObject(key).get("value").getAsString() : null;
    }
}
