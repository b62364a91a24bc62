package com.megvii.alibaba.door.ui.activity;

import android.app.Activity;
import android.view.View;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.hwit.HwitManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Changing the engineer and the open-door passwords from the Account tab, and using them on the pad. */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdTest {
    @Rule
    public final AppRun run = new AppRun().loggedIn();
    private final SharePreferenceHelper prefs = AppRun.prefs();

    /** Opens the change page from the Account tab, leaving engineering mode open beneath it. */
    private EngineerChangePwdActivity changePage(EngineerActivity eng, int link) {
        run.click(eng.findViewById(R.id.tv_account));
        // The link's handler drops clicks that come within 500 ms, so guardedClick sleeps first.
        // The change page then starts on top of the engineering screen.
        Eng.guardedClick(run, AppRun.shownFragment(eng).getView().findViewById(link));
        return (EngineerChangePwdActivity) run.top();
    }

    private void fill(Activity page, String old, String fresh, String confirm) {
        View v = page.getWindow().getDecorView();
        AppRun.type(v, R.id.et_engineer_old_pwd, old);
        AppRun.type(v, R.id.et_engineer_new_pwd, fresh);
        AppRun.type(v, R.id.et_engineer_confirm_new_pwd, confirm);
    }

    /**
     * The 1500 ms of app time leave room for the page to close before isFinishing is asserted. The
     * toast is returned so the caller can compare it.
     */
    private String saveRefused(Activity page) {
        run.click(page.findViewById(R.id.tv_finish));
        run.run(1500);
        assertFalse(page.isFinishing());
        return AppRun.toast();
    }

    @Test
    public void engineerPasswordChangesAfterItsChecksAndOpensEngineeringMode() {
        EngineerActivity eng = Eng.open(run);
        Activity recognize = RecognizeActivity.MainAct;
        EngineerChangePwdActivity page = changePage(eng, R.id.tv_change_pwd);
        assertEquals(AppRun.app().getString(R.string.text_engineer_change_pwd_title), AppRun.text(page, R.id.tv_title));

        // Each refused save differs from the accepted one at the end in one way: an old value the
        // page rejects, five digits against a minimum of 6, then a confirmation that does not
        // match.
        fill(page, "1111111111", "24681357", "24681357");
        assertEquals(AppRun.app().getString(R.string.remind_change_pwd_old_error), saveRefused(page));
        fill(page, "3223775755", "24680", "24680");
        assertEquals(String.format(AppRun.app().getString(R.string.remind_change_pwd_new_size_min), 6), saveRefused(page));
        // More than 12 digits are cut to 12 as they are typed.
        fill(page, "3223775755", "1234567890123", "123456789012");
        // Only the cut text of the field is asserted here; no save is made with it.
        assertEquals("123456789012", AppRun.text(page, R.id.et_engineer_new_pwd));
        fill(page, "3223775755", "24681357", "24681358");
        assertEquals(AppRun.app().getString(R.string.remind_change_pwd_confirm_not_equal), saveRefused(page));

        fill(page, "3223775755", "24681357", "24681357");
        run.click(page.findViewById(R.id.tv_finish));
        // A good save closes the page; the wait allows up to 3 s of app time.
        run.await("page closed", 3000, page::isFinishing);
        assertEquals("24681357", prefs.getStringValue("sp_engineer_pwd"));
        assertEquals(AppRun.app().getString(R.string.setting_save_success), AppRun.toast());
        run.await("new password in the params", 10000, () -> "24681357".equals(Eng.param("door_engineer_password")));

        // Back on the recognition screen, the old password is refused and the new one opens engineering mode.
        eng.onBackPressed();
        run.run(500);
        // The recognition screen must be on top again before the pad is used.
        assertEquals(RecognizeActivity.class, run.top().getClass());
        // Eng.pad opens the pad only when its keys are not shown and clears leftover digits, so
        // two tries can follow each other.
        Eng.pad(run, recognize, R.id.iv_password, "3223775755");
        assertEquals(AppRun.app().getString(R.string.key_password_error), AppRun.toast());
        // A refused password leaves the recognition screen on top.
        assertEquals(RecognizeActivity.class, run.top().getClass());
        Eng.pad(run, recognize, R.id.iv_password, "24681357");
        run.run(1000);
        assertEquals(EngineerActivity.class, run.top().getClass());
        assertTrue(run.crashes.isEmpty());
    }

    @Test
    public void openDoorPasswordChangesAndOpensTheDoor() {
        EngineerActivity eng = Eng.open(run);
        Activity recognize = RecognizeActivity.MainAct;
        EngineerChangePwdActivity page = changePage(eng, R.id.tv_change_open_door_pwd);
        assertEquals(AppRun.app().getString(R.string.text_open_door_change_pwd_title), AppRun.text(page, R.id.tv_title));
        fill(page, "3223775755", "13572468", "13572468");
        run.click(page.findViewById(R.id.tv_finish));
        run.await("page closed", 3000, page::isFinishing);
        assertEquals("13572468", prefs.getStringValue("sp_open_door_pwd"));
        // Besides the preferences, the in-memory door password is updated at once.
        assertEquals("13572468", GlobalVariable.sOpenDoorPwd);

        eng.onBackPressed();
        run.run(500);
        // Relay writes are counted from here, so writes made before this point do not count.
        int before = HwitManager.getIOWrites(5).size();
        Eng.pad(run, recognize, R.id.iv_password_open_door, "13572468");
        // The relay (IO5) closes and opens again after the door-open signal time.
        run.await("relay pulsed", 5000, () -> HwitManager.getIOWrites(5).size() >= before + 2);
        // The two writes after the mark must be 1 then 0, in that order: the relay closes, then
        // opens.
        assertEquals(Arrays.asList(1, 0), HwitManager.getIOWrites(5).subList(before, before + 2));
        assertTrue(run.crashes.isEmpty());
    }
}
