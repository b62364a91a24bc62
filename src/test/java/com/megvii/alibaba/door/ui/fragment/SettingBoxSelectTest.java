/*
 * setUp gives a stub account two boxes, logs in on the login page, and waits for the lock setup
 * page. It then finishes that screen and reopens SettingActivity on SettingBoxSelectFragment by
 * class name. One test taps the second box and checks the selection state and the box address,
 * token and id saved after Next. The other presses the back-step button, which logs out to the
 * login page. Reopening the list then finds no boxes and shows the select_box_error toast.
 */
package com.megvii.alibaba.door.ui.fragment;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.ui.activity.SettingActivity;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.megvii.alibaba.door.AppRun.ACCOUNT;
import static com.megvii.alibaba.door.AppRun.PASSWORD;
import static com.megvii.alibaba.door.ui.fragment.SettingLoginTest.box;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The box list that SettingActivity shows through its "fragment" extra, after an online login has
 * brought the account's boxes.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingBoxSelectTest {

    @Rule
    public final AppRun run = new AppRun();
    Activity page;

    @Before
    public void setUp() {
        KoalaServer.Account account = Servers.koala.addAccount(ACCOUNT, PASSWORD);
        // Two boxes with distinct ids, addresses and tokens: 7 on BOX_HOST and 8 on 127.0.0.9.
        account.boxes.add(box(7, Servers.BOX_HOST, "box-a"));
        account.boxes.add(box(8, "127.0.0.9", "box-b"));
        AppRun.saveState(false, false);
        Activity login = SettingLoginTest.loginPage(run);
        SettingLoginTest.logIn(run, login, PASSWORD);
        // The login must reach the lock setup page before the box list is opened directly.
        run.await("lock setup page", 10_000, () -> AppRun.shownFragmentClass(login) == SettingLockFragment.class);
        page = openBoxSelect(login);
        assertEquals(SettingBoxSelectFragment.class, AppRun.shownFragmentClass(page));
    }

    /** Leaves the settings screen and opens it again on the box list, as its "fragment" extra allows. */
    private Activity openBoxSelect(Activity from) {
        // The old screen is finished first, so the wait below can only pass on a new activity.
        from.finish();
        SettingActivity.startActivity(from, SettingBoxSelectFragment.class.getName());
        // Waits until an activity other than the one just left is on top.
        run.await("box list screen", 10_000, () -> run.top() != null && run.top() != from);
        return run.top();
    }

    private RecyclerView list() {
        RecyclerView list = page.findViewById(R.id.rc_box_list);
        // A RecyclerView creates its rows only when laid out; measuring and a fixed 800x1000
        // layout make both rows exist as children.
        list.measure(0, 0);
        list.layout(0, 0, 800, 1000);
        return list;
    }

    @Test
    public void tappedBoxIsSavedAndLockSetupFollows() {
        RecyclerView list = list();
        assertEquals(2, list.getChildCount());
        assertEquals(Servers.BOX_HOST, ((TextView) list.getChildAt(0).findViewById(R.id.tv_address)).getText().toString());
        assertEquals("127.0.0.9", ((TextView) list.getChildAt(1).findViewById(R.id.tv_address)).getText().toString());
        // After the tap, 200 ms lets the list rebind, and list() lays it out again before the
        // selection is read.
        list.getChildAt(1).performClick();
        run.run(200);
        list = list();
        assertTrue(list.getChildAt(1).isSelected());
        assertFalse(list.getChildAt(0).isSelected());
        page.findViewById(R.id.btn_next).performClick();
        run.await("lock setup page", 10_000, () -> AppRun.shownFragmentClass(page) == SettingLockFragment.class);
        SharePreferenceHelper prefs = AppRun.prefs();
        assertEquals("http://127.0.0.9:8866", prefs.getStringValue("select_box_address"));
        assertEquals("box-b", prefs.getStringValue("selected_box_token"));
        // The id saved is 8, the second box's, matching the row that was tapped.
        assertEquals(8, prefs.getIntValue("select_box_id"));
    }

    @Test
    public void lastLogsOutToTheLoginPage() {
        page.findViewById(R.id.btn_last).performClick();
        run.await("login page", 10_000, () -> AppRun.shownFragmentClass(page) == SettingLoginKoalaFragment.class);
        // The account's boxes went with the logout: the list opens empty.
        ShadowToast.reset();
        openBoxSelect(page);
        // The toast comes after the list loads, so the test waits for it rather than reading at
        // once.
        run.await("a toast", 10_000, () -> AppRun.toast() != null);
        assertEquals(page.getString(R.string.select_box_error), AppRun.toast());
    }
}
