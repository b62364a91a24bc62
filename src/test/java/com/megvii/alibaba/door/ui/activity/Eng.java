package com.megvii.alibaba.door.ui.activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reaches the engineering screen and works its views as a user would, for the engineering tests. */
final class Eng {
    private Eng() {
    }

    /** Launches the app (a licensed device logged in with the lock set) and opens engineering mode from the recognition screen as the pad does. */
    static EngineerActivity open(AppRun run) {
        run.launchToRecognition();
        return run.openEngineering();
    }

    /** Clicks a view whose handler takes at most one click in 500 ms of wall-clock time (ActivityUtil.canClick). */
    static void guardedClick(AppRun run, View v) {
        try {
            Thread.sleep(520);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        run.click(v);
    }

    /** Picks the item at the position in the popup list that the spinner opens. */
    static void pick(AppRun run, View spinner, int position) {
        run.click(spinner);
        PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.lv_menu)).performItemClick(null, position, position);
        run.run(300);
    }

    /** The shown tab (it must be the fragment given) with its switch turned, so that the fields behind it show. */
    static View tabWithSwitchOn(AppRun run, EngineerActivity eng, Class<?> fragment, int switchId) {
        assertEquals(fragment, AppRun.shownFragment(eng).getClass());
        View tab = AppRun.shownFragment(eng).getView();
        tab.findViewById(switchId).performClick();
        run.run(300);
        return tab;
    }

    /**
     * Each row {field id, bad value, message[, id of the hint that repeats it or 0]}: Save with the
     * bad value shows the message (and the hint), then the good value is put back.
     */
    static void refusesEach(AppRun run, View tab, Object[][] rows) {
        for (Object[] b : rows) {
            int field = (Integer) b[0];
            String good = AppRun.text(tab, field);
            AppRun.type(tab, field, (String) b[1]);
            run.click(tab.findViewById(R.id.btn_next));
            assertEquals(b[1] + "", b[2], AppRun.toast());
            if (b.length > 3 && (Integer) b[3] != 0) {
                assertEquals(b[2], AppRun.text(tab, (Integer) b[3]));
            }
            AppRun.type(tab, field, good);
        }
    }

    /** The app's message with the id, filled in with the arguments. */
    static String message(int id, Object... args) {
        return String.format(AppRun.app().getString(id), args);
    }

    /** Types a number on the recognition screen's password pad (opened by the given button unless open) and confirms it. */
    static void pad(AppRun run, Activity recognize, int padButton, String digits) {
        View screen = recognize.getWindow().getDecorView();
        if (AppRun.keypadKey(screen, "0") == null) {
            openPad(run, recognize, padButton);
        }
        // What is left of an earlier try is deleted first.
        for (int i = 0; i < 12 && AppRun.text(screen, R.id.et_pwd).length() > 0; i++) {
            run.click(recognize.findViewById(R.id.layout_key_delete));
        }
        run.typeOnKeypad(screen, digits);
    }

    private static void openPad(AppRun run, Activity recognize, int padButton) {
        // A tap on the camera picture (or, without one, anywhere) brings up the screen's buttons.
        View preview = recognize.findViewById(R.id.ct_preview);
        if (preview.isShown()) {
            preview.performClick();
        } else {
            recognize.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 400, 0));
        }
        run.run(200);
        run.click(recognize.findViewById(padButton));
    }

    /** A parameter of this device as the management-server stand-in last received it (null: none). */
    static String param(String key) {
        com.google.gson.JsonObject params = AppRun.pad().params;
        return params.has(key) ? params.getAsJsonObject(key).get("value").getAsString() : null;
    }
}
