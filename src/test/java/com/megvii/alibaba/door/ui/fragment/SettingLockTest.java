/*
 * Saves a logged-in state with no lock set, launches, and lands on SettingLockFragment. The first
 * test meets the checks in order: empty position, a phone that is not a number, and a delay
 * outside 100 to 10000. It then fills valid values and presses Next; the session-less app has
 * set-info refused, logs in with the saved account and resends it. Afterwards it checks the stub
 * pad, the recognition screen, the preferences, and that a relaunch goes straight to recognition.
 * The second test confirms Quit and returns to the login page with the account filled in.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.megvii.alibaba.door.AppRun.ACCOUNT;
import static com.megvii.alibaba.door.ui.fragment.SettingLoginTest.toastAfterClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock setup page, reached on start by a device that is logged in but has no lock set. */
@RunWith(RobolectricTestRunner.class)
public class SettingLockTest {

    @Rule
    public final AppRun run = new AppRun();
    Activity page;

    @Before
    public void setUp() {
        AppRun.saveState(true, false);
        run.launch();
        // After one second of running, the activity on top is the settings screen showing the lock
        // page.
        page = run.run(1000);
        assertEquals(SettingLockFragment.class, AppRun.shownFragmentClass(page));
    }

    @Test
    public void nextChecksTheFieldsThenSetsInfoLoggingInAgainAndOpensRecognition() {
        // With every field empty, the first check reached is the lock position.
        assertEquals(page.getString(R.string.lock_position_empty_error), toastAfterClick(run, page, R.id.btn_next));
        AppRun.type(page, R.id.et_lock_position, "Gate 2");
        AppRun.type(page, R.id.et_principal_name, "Ann");
        AppRun.type(page, R.id.et_principal_phone, "phone");
        // "phone" is rejected by the phone check, and its toast is remind_phone formatted with 40.
        assertEquals(String.format(page.getString(R.string.remind_phone), 40), toastAfterClick(run, page, R.id.btn_next));
        AppRun.type(page, R.id.et_principal_phone, "555 0100");
        // 50 is below the 100 minimum, so the range hint shows as soon as it is typed and Next
        // repeats it as a toast.
        AppRun.type(page, R.id.et_time, "50");
        String range = String.format(page.getString(R.string.et_time_invalid), 100, 10000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_out_of_range).getVisibility());
        assertEquals(range, toastAfterClick(run, page, R.id.btn_next));
        // 800 lies within 100 to 10000, so the normal hint replaces the range warning.
        AppRun.type(page, R.id.et_time, "800");
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_normal).getVisibility());
        // No set-info left the device while any check was failing.
        assertTrue(Servers.koala.sent("/pad/set-info").isEmpty());

        // The app holds no session since its start: set-info is sent back to login, and the app
        // logs in with the saved account and sends it again.
        page.findViewById(R.id.btn_next).performClick();
        run.await("recognition screen", 10_000, () -> run.top() instanceof RecognizeActivity);
        // Two set-info requests and one login: the first request was refused, the second followed
        // the login.
        assertEquals(2, Servers.koala.sent("/pad/set-info").size());
        assertEquals(1, Servers.koala.sent("/pad/login").size());
        KoalaServer.Pad pad = AppRun.pad();
        assertEquals("Gate 2", pad.position);
        // The stub pad keeps the principal's name in its contract field.
        assertEquals("Ann", pad.contract);
        assertEquals("555 0100", pad.phone);
        assertTrue(AppRun.texts(run.top()).contains("Gate 2"));
        SharePreferenceHelper prefs = AppRun.prefs();
        assertEquals("Gate 2", prefs.getStringValue("setting_lock_position"));
        // The delay is stored as open_door_delay, the same 800 typed in the field.
        assertEquals(800, prefs.getIntValue("open_door_delay"));
        // What the flow saved takes the next start straight to recognition.
        run.top().finish();
        // A fresh launch reads the saved state and starts RecognizeActivity directly.
        run.launch();
        assertEquals(RecognizeActivity.class.getName(),
                shadowOf(AppRun.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quitGoesBackToLogin() {
        page.findViewById(R.id.btn_quit).performClick();
        // Quit asks for confirmation; the positive button confirms it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.await("login page", 10_000, () -> AppRun.shownFragmentClass(page) == SettingLoginKoalaFragment.class);
        // The login page comes back with the saved account already filled in.
        assertEquals(ACCOUNT, ((EditText) page.findViewById(R.id.et_account)).getText().toString());
    }
}
