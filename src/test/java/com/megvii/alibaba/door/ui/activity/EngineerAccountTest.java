/*
 * Robolectric tests that open the engineering screen in a logged-in app, switch to its Account tab
 * and check it against global state, stored preferences and the Koala and TS servers in Servers.
 * Each test goes through Eng.open and then accountTab, so every lookup below runs inside the tab's
 * own view. The offline test reads the figures, then changes the TS host, the debug flag and the
 * group type. The online test first stores a box selection and seeds the server with two faces.
 * The logout test confirms the dialog and checks that the binding and the saved account are gone.
 */
package com.megvii.alibaba.door.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.tsiai.TsConfigUtil;
import com.megvii.alibaba.door.tsiai.TsGlobal;
import com.megvii.alibaba.door.util.DateUtil;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Account tab of engineering mode: what it shows, its settings, and logout. */
@RunWith(RobolectricTestRunner.class)
public class EngineerAccountTest {
    /**
     * Each test starts from an app that is already logged in. Prefs, GlobalVariable and TsGlobal
     * are shared static state that the assertions read directly.
     */
    @Rule
    public final AppRun run = new AppRun().loggedIn();
    /**
     * Used both to preset modes before the screen opens and to read back what the tab saved.
     */
    private final SharePreferenceHelper prefs = AppRun.prefs();


    /** A bound device whose company has one person with two faces. */
    private static KoalaServer.Pad serverWithTwoFaces() {
        // The pad is fetched before seeding so callers can later check its bound flag, as the
        // logout test does.
        KoalaServer.Pad pad = AppRun.pad();
        Subject s = new Subject();
        s.setSubjectId(7);
        s.setName("Ann");
        // The map holds two entries, so the online tab's feature count is expected to read "2".
        Map<String, byte[]> faces = new LinkedHashMap<>();
        faces.put("face-a", new byte[]{1, 2, 3});
        faces.put("face-b", new byte[]{4, 5, 6});
        Servers.koala.putSubject(s, faces);
        return pad;
    }

    /**
     * The id tv_account names the tab button on the activity and also a text view inside the tab
     * (see the offline test). That is why the click goes through the activity and later reads go
     * through the returned fragment view.
     */
    private static View accountTab(AppRun run, EngineerActivity eng) {
        run.click(eng.findViewById(R.id.tv_account));
        return AppRun.shownFragment(eng).getView();
    }

    @Test
    public void offlineTabShowsTheDeviceAndSavesTsHostDebugAndGroupType() {
        EngineerActivity eng = Eng.open(run);
        View tab = accountTab(run, eng);
        // The figures refresh every 10 s; by then the device has synced with the server and beaten.
        run.await("synced and beaten", 30000, () -> GlobalVariable.sFeatureLastSyncTime > 0 && GlobalVariable.sNetworkStatus);
        // 10.5 s lets one full 10 s refresh pass after the sync, so the figures below are current.
        run.run(10500);
        // Nothing is put on the server in this test, so the group size reads "0".
        assertEquals("0", AppRun.text(tab, R.id.tv_group_size));
        assertEquals(AppRun.KOALA_HOST, AppRun.text(tab, R.id.tv_host));
        assertEquals(AppRun.ACCOUNT, AppRun.text(tab, R.id.tv_account));
        // Entry 1 of the mode array is expected with the rule's defaults. The online test stores
        // sp_koala_mode 0 and expects entry 0.
        assertEquals(AppRun.app().getResources().getStringArray(R.array.mode)[1], AppRun.text(tab, R.id.tv_mode));
        assertEquals(AppRun.app().getString(R.string.text_auth_fail), AppRun.text(tab, R.id.tv_auth_status));
        assertEquals(AppRun.app().getString(R.string.network_status_normal), AppRun.text(tab, R.id.tv_network_status));
        // Formatted from the same sync time the await above waited on, so the two values match
        // exactly.
        assertEquals(DateUtil.getLocalFormatTime(AppRun.app(), GlobalVariable.sFeatureLastSyncTime),
                AppRun.text(tab, R.id.tv_feature_sync_time));

        // The TS host address is kept without its scheme, and the device starts beating to it.
        AppRun.type(tab, R.id.et_TsSystemAddr, "http://" + Servers.TS_HOST);
        assertEquals(Servers.TS_HOST, TsConfigUtil.GetConfigValue("TSCONFIG_TsSystemAddr"));
        // Passes once the TS server has recorded at least one device.
        run.await("TS heartbeat", 60000, () -> !Servers.ts.devices.isEmpty());

        Spinner debug = tab.findViewById(R.id.Spinner_IS_DEBUG);
        // Index 1 turns debug on and index 0 turns it off again. The 300 ms runs let the selection
        // listener act before each check.
        debug.setSelection(1);
        run.run(300);
        assertTrue(TsGlobal._IS_DEBUG);
        debug.setSelection(0);
        run.run(300);
        assertFalse(TsGlobal._IS_DEBUG);

        // Group type: the whole branch instead of this device.
        run.click(tab.findViewById(R.id.spinner_group_recognize));
        // Clicking the group-type control opens a popup window, not a spinner dropdown, so the
        // list is taken from the latest popup.
        PopupWindow popup = shadowOf(AppRun.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.lv_menu);
        // Position 1 is the whole-branch choice. It is saved to the preference and the global, and
        // shown as entry 1 of group_recognize_mode.
        list.performItemClick(null, 1, 1);
        run.run(300);
        assertEquals(1, prefs.getIntValue("group_recognize_type"));
        assertEquals(1, GlobalVariable.sGroupRecognizeType);
        assertEquals(AppRun.app().getResources().getStringArray(R.array.group_recognize_mode)[1],
                AppRun.text(tab, R.id.spinner_group_recognize));
        // Crashes raised anywhere while the tab was used are collected by the rule and must be
        // none.
        assertTrue(run.crashes.isEmpty());
    }

    @Test
    public void onlineTabShowsTheServersFeatureCount() {
        // The returned pad is not needed here. Only the two seeded faces matter.
        serverWithTwoFaces();
        // Online mode needs a selected box (compare onlineModeWithoutBoxGoesToLogin), so its
        // address, id and token are stored before the screen opens.
        prefs.setIntValue("sp_koala_mode", 0);
        prefs.setStringValue("select_box_address", "http://" + Servers.BOX_HOST + ":8866");
        prefs.setIntValue("select_box_id", 1);
        prefs.setStringValue("selected_box_token", "box-1");
        EngineerActivity eng = Eng.open(run);
        View tab = accountTab(run, eng);
        // Two comes from the two faces seeded by serverWithTwoFaces.
        run.await("feature count", 20000, () -> "2".equals(AppRun.text(tab, R.id.tv_group_size)));
        assertEquals(AppRun.app().getResources().getStringArray(R.array.mode)[0], AppRun.text(tab, R.id.tv_mode));
        // In online mode the group-recognize and record-host rows are hidden.
        assertFalse(tab.findViewById(R.id.rl_layout_group_recognize).isShown());
        assertFalse(tab.findViewById(R.id.ll_recognize_record_host_setting).isShown());
        // The count comes from the server: at least one request to /pad/feature/info was recorded.
        assertFalse(Servers.koala.sent("/pad/feature/info").isEmpty());
    }

    @Test
    public void logoutWipesTheDeviceAndReturnsToLogin() {
        // Kept so its bound flag can be checked after logout.
        KoalaServer.Pad pad = serverWithTwoFaces();
        EngineerActivity eng = Eng.open(run);
        // Cleared so the dialog read next can only be the one opened by the logout click.
        ShadowAlertDialog.reset();
        run.click(accountTab(run, eng).findViewById(R.id.btn_next));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppRun.app().getString(R.string.remind_logout), shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout ends on the login screen.
        run.await("login page", 10000, () -> run.top() instanceof SettingActivity);
        assertTrue(eng.isFinishing());
        // The server no longer counts the pad as bound, and the stored account is empty.
        assertFalse(pad.bound);
        assertTrue(android.text.TextUtils.isEmpty(prefs.getStringValue("account")));
        assertTrue(run.crashes.isEmpty());
    }
}
