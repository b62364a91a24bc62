/*
 * Robolectric tests that drive the login fragment through the AppRun rule against the fake Koala
 * server in Servers.koala, which records each request it receives. The static helpers chain into
 * one flow: loginPage launches the app and checks that the login fragment is shown, chooseMode
 * picks offline or online in the mode popup, logIn fills the form and presses Next, and savedMode
 * reads back the stored mode. Each test gets its account from setUp before it launches, so the
 * server already knows the account when the page first loads. Assertions read either the page
 * (toasts, dialogs, shown fragment) or the server's record of what it received.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.bean.BoxBean;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.megvii.alibaba.door.AppRun.ACCOUNT;
import static com.megvii.alibaba.door.AppRun.KOALA_HOST;
import static com.megvii.alibaba.door.AppRun.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login page: its input checks, the licence gate, the mode popup and logging in to the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingLoginTest {

    @Rule
    public final AppRun run = new AppRun();
    Activity page;
    KoalaServer.Account account;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with this account on the server. Tests add
        // boxes to it or log in with it.
        account = Servers.koala.addAccount(ACCOUNT, PASSWORD);
    }

    /** Starts the app as the launcher does; a device without an account lands on the login page. */
    static Activity loginPage(AppRun run) {
        run.launch();
        // The activity that run(1000) returns has to show the login fragment, or the test fails
        // here, before any of its own steps run.
        Activity page = run.run(1000);
        assertEquals(SettingLoginKoalaFragment.class, AppRun.shownFragmentClass(page));
        return page;
    }

    static String toastAfterClick(AppRun run, Activity page, int id) {
        // Clears earlier toasts so that an old message cannot end the wait below. The result is
        // the first toast raised after this click.
        ShadowToast.reset();
        page.findViewById(id).performClick();
        run.await("a toast", 10_000, () -> AppRun.toast() != null);
        return AppRun.toast();
    }

    /** Picks a mode in the popup that the mode label opens. */
    static void chooseMode(Activity page, int position) {
        page.findViewById(R.id.spinner_mode).performClick();
        // Takes the application's latest popup window. Call this straight after the click, before
        // anything else opens a popup.
        ListView list = (ListView) shadowOf(AppRun.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_menu);
        // The adapter builds the row view for the position, and that position is passed as both
        // the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Types the account and presses Next. */
    static void logIn(AppRun run, Activity page, String password) {
        AppRun.type(page, R.id.et_host, KOALA_HOST);
        AppRun.type(page, R.id.et_account, ACCOUNT);
        AppRun.type(page, R.id.et_pwd, password);
        // Doesn't reset toasts or wait for anything. Callers do that themselves, as
        // serverRefusalsShowOnTheLoginPage does.
        page.findViewById(R.id.btn_next).performClick();
    }

    static int savedMode() {
        // Falls back to -1 when no mode is stored, so "never saved" can be told apart from mode 0.
        return AppRun.prefs().getIntValue("sp_koala_mode", -1);
    }

    @Test
    public void nextChecksInputThenStopsAtTheLicence() {
        page = loginPage(run);
        // The host is checked first, so this toast is the host error even though the account and
        // password are valid.
        AppRun.type(page, R.id.et_host, "http://not a host");
        AppRun.type(page, R.id.et_account, ACCOUNT);
        AppRun.type(page, R.id.et_pwd, PASSWORD);
        assertEquals(page.getString(R.string.input_service_host_error), toastAfterClick(run, page, R.id.btn_next));
        AppRun.type(page, R.id.et_host, KOALA_HOST);
        // With a valid host, the account "admin" is rejected on its form and gives the
        // account-type error.
        AppRun.type(page, R.id.et_account, "admin");
        assertEquals(page.getString(R.string.input_account_type_error), toastAfterClick(run, page, R.id.btn_next));
        AppRun.type(page, R.id.et_account, ACCOUNT);
        AppRun.type(page, R.id.et_pwd, "");
        assertEquals(page.getString(R.string.input_pwd_error), toastAfterClick(run, page, R.id.btn_next));
        // All valid, but the engine has no licence, so it has no search model yet.
        AppRun.type(page, R.id.et_pwd, PASSWORD);
        assertEquals(page.getString(R.string.remind_prepare_init), toastAfterClick(run, page, R.id.btn_next));
        // After running on, no /pad/login request has reached the server and the login page is
        // still on top. The licence gate stops Next before any network call.
        run.run(1000);
        assertTrue(Servers.koala.sent("/pad/login").isEmpty());
        assertEquals(SettingLoginKoalaFragment.class, AppRun.shownFragmentClass(run.top()));
    }

    @Test
    public void modePopupSwitchesAndSavesTheMode() {
        page = loginPage(run);
        TextView label = page.findViewById(R.id.spinner_mode);
        String[] modes = page.getResources().getStringArray(R.array.mode);
        assertEquals(modes[0], label.getText().toString());
        chooseMode(page, 1);
        assertEquals(modes[1], label.getText().toString());
        // Picking an entry saves it right away, without pressing Next. Picking 0 afterwards writes
        // 0, not -1.
        assertEquals(1, savedMode());
        chooseMode(page, 0);
        assertEquals(modes[0], label.getText().toString());
        assertEquals(0, savedMode());
    }

    @Test
    public void offlineLoginKeepsTheSessionAndGoesOnToLockSetup() {
        AppRun.saveState(false, false);
        page = loginPage(run);
        // Mode 1 is the offline mode, and the server sees device_type 4 for it. Compare
        // device_type 2 for the default mode 0 in onlineLoginSelectsTheFirstBox.
        chooseMode(page, 1);
        logIn(run, page, PASSWORD);
        // The lock fragment replaces the login fragment in the same activity, so the check is on
        // page and not on run.top().
        run.await("lock setup page", 10_000, () -> AppRun.shownFragmentClass(page) == SettingLockFragment.class);
        JsonObject sent = Servers.koala.sent("/pad/login").get(0).json();
        assertEquals(ACCOUNT, sent.get("username").getAsString());
        assertEquals(4, sent.get("device_type").getAsInt());
        SharePreferenceHelper prefs = AppRun.prefs();
        // A successful login stores the host and the account that were typed.
        assertEquals(KOALA_HOST, prefs.getStringValue("service_address"));
        assertEquals(ACCOUNT, prefs.getStringValue("account"));
        // The lock page's set-info goes out with the login's session: no second login.
        AppRun.type(page, R.id.et_lock_position, "Gate 2");
        AppRun.type(page, R.id.et_principal_phone, "555 0100");
        page.findViewById(R.id.btn_next).performClick();
        // The lock page's Next opens another activity, so the wait ends once page is no longer on
        // top.
        run.await("next screen", 10_000, () -> run.top() != page);
        // The server's pad record, looked up by this device's token, now holds the typed position.
        // The count of 1 on the next line shows this went out without another login.
        assertEquals("Gate 2", Servers.koala.pad(AppUtil.getDeviceToken()).position);
        assertEquals(1, Servers.koala.sent("/pad/login").size());
        assertTrue(AppRun.texts(run.top()).contains("Gate 2"));
    }

    @Test
    public void onlineLoginSelectsTheFirstBox() {
        AppRun.saveState(false, false);
        // Two boxes in order: box 7 at BOX_HOST and box 8 at 127.0.0.9. Only the first should be
        // selected.
        account.boxes.add(box(7, Servers.BOX_HOST, "box-a"));
        account.boxes.add(box(8, "127.0.0.9", "box-b"));
        page = loginPage(run);
        logIn(run, page, PASSWORD);
        run.await("lock setup page", 10_000, () -> AppRun.shownFragmentClass(page) == SettingLockFragment.class);
        assertEquals(2, Servers.koala.sent("/pad/login").get(0).json().get("device_type").getAsInt());
        SharePreferenceHelper prefs = AppRun.prefs();
        assertEquals("http://" + Servers.BOX_HOST + ":8866", prefs.getStringValue("select_box_address"));
        assertEquals("box-a", prefs.getStringValue("selected_box_token"));
        assertEquals(7, prefs.getIntValue("select_box_id"));
        // No mode was chosen in this test, so the default 0 is what the login saved.
        assertEquals(0, savedMode());
    }

    @Test
    public void serverRefusalsShowOnTheLoginPage() {
        AppRun.saveState(false, false);
        page = loginPage(run);
        chooseMode(page, 1);
        // logIn doesn't clear toasts, so this reset keeps the wait below from matching an older
        // toast.
        ShadowToast.reset();
        logIn(run, page, "wrong");
        run.await("a toast", 10_000, () -> AppRun.toast() != null);
        // The server's refusal text is shown as-is, and the page stays on login.
        assertEquals("wrong username or password", AppRun.toast());
        assertEquals(SettingLoginKoalaFragment.class, AppRun.shownFragmentClass(page));
        // The pad is bound to another company: an offline login must offer to clear local data.
        Servers.koala.addAccount("other@door.test", "x");
        // Rebinds this device's pad on the server to another account. The offline mode chosen
        // earlier still applies to this second login.
        KoalaServer.Pad pad = Servers.koala.pad(AppUtil.getDeviceToken());
        pad.account = "other@door.test";
        pad.bound = true;
        logIn(run, page, PASSWORD);
        run.await("a dialog", 10_000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's title is the prompt about the pad being bound to another host.
        assertEquals(page.getString(R.string.remind_unbind_other_host),
                shadowOf(dialog).getTitle().toString());
    }

    /**
     * Sets only the id, address and token. That is all onlineLoginSelectsTheFirstBox checks.
     */
    static BoxBean box(int id, String address, String token) {
        BoxBean b = new BoxBean();
        b.setId(id);
        b.setAddress(address);
        b.setToken(token);
        return b;
    }
}
