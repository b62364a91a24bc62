/*
 * Works the door info tab of engineering mode, which shows first, through its Save button. One
 * test gives each field values outside its range and checks each refusal toast. It also checks the
 * live error marks on the signal time and LED fields, and that nothing reached the server or the
 * settings. One test saves a full set of values and checks the pad info sent, each stored setting,
 * the in-memory config and the uploaded params. One test cuts the network and checks that Save
 * then stores the settings locally and sends no pad info.
 */
package com.megvii.alibaba.door.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Checkable;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.ui.fragment.EngineeringDoorInfoFragment;
import com.megvii.alibaba.stub.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The door info tab (shown first): range checks, and Save to the server, the settings and the params. */
@RunWith(RobolectricTestRunner.class)
public class DoorInfoTest {
    @Rule
    public final AppRun run = new AppRun().loggedIn();
    private final SharePreferenceHelper prefs = AppRun.prefs();

    /** The door info tab, shown first, with the fire alarm on so that its signal time shows. */
    private View doorTab(EngineerActivity eng) {
        // Turning the fire-alarm switch on shows the fire signal time field, which both the range
        // rows and the full save fill in.
        return Eng.tabWithSwitchOn(run, eng, EngineeringDoorInfoFragment.class, R.id.switch_fire_enable);
    }

    @Test
    public void everyFieldRefusesValuesOutOfItsRange() {
        EngineerActivity eng = Eng.open(run);
        View tab = doorTab(eng);
        // The phone is required here (the tab's check takes no empty phone).
        AppRun.type(tab, R.id.et_principal_phone, "13800138000");
        // Each row holds a field, a bad value and the expected toast. refusesEach puts the field's
        // earlier text back after each row, so the rows are independent and every other field
        // stays valid. The bounds tried are 99 and 10001 around 100..10000, 0 and 61 around 1..60,
        // and 0.4 and 1.6 around 0.5..1.5.
        Object[][] bad = {
                {R.id.et_lock_position, "", Eng.message(R.string.lock_position_empty_error)},
                {R.id.et_lock_position, "A door location that is far too long", Eng.message(R.string.lock_position_too_long_error, 20)},
                {R.id.et_principal_name, "A principal whose name runs on past forty", Eng.message(R.string.name_too_long_error, 40)},
                {R.id.et_principal_phone, "call me", Eng.message(R.string.remind_phone, 40)},
                {R.id.et_principal_phone, "", Eng.message(R.string.remind_phone, 40)},
                {R.id.et_time, "99", Eng.message(R.string.et_time_invalid, 100, 10000)},
                {R.id.et_time, "10001", Eng.message(R.string.et_time_invalid, 100, 10000)},
                {R.id.et_time, "", Eng.message(R.string.et_time_invalid, 100, 10000)},
                {R.id.et_led_threshold, "256", Eng.message(R.string.et_led_invalid, 0, 255)},
                {R.id.et_standby_time, "0", Eng.message(R.string.door_info_remind_standby_time, 1, 60)},
                {R.id.et_standby_time, "61", Eng.message(R.string.door_info_remind_standby_time, 1, 60)},
                {R.id.et_retry_recognize_time, "11", Eng.message(R.string.door_info_remind_retry_recognize, 1, 10)},
                {R.id.et_isp_params_threshold, "0.4", Eng.message(R.string.door_info_remind_isp_params, 0.5f, 1.5f)},
                {R.id.et_isp_params_threshold, "1.6", Eng.message(R.string.door_info_remind_isp_params, 0.5f, 1.5f)},
                {R.id.et_fire_time, "100000", Eng.message(R.string.door_info_remind_fire_signal_time, 0, 99999)},
        };
        Eng.refusesEach(run, tab, bad);
        // Live checks mark the signal time and LED fields as they are typed.
        AppRun.type(tab, R.id.et_time, "50");
        // 50 is below 100, so the error text view under the field shows the range message while
        // typing, before any Save.
        assertEquals(Eng.message(R.string.et_time_invalid, 100, 10000), AppRun.text(tab, R.id.tv_signal_time_error));
        AppRun.type(tab, R.id.et_led_threshold, "300");
        // The LED field's live message uses its own string, not the toast's et_led_invalid.
        assertEquals(Eng.message(R.string.remind_led_threshold, 0, 255), AppRun.text(tab, R.id.tv_led_explain));
        // No set-info request and the -1 default for the delay show that none of the refused saves
        // went through.
        assertTrue(Servers.koala.sent("/pad/set-info").isEmpty());
        assertEquals(-1, prefs.getIntValue("open_door_delay", -1));
    }

    @Test
    public void saveSendsPadInfoStoresSettingsAndUploadsParams() {
        EngineerActivity eng = Eng.open(run);
        View tab = doorTab(eng);
        AppRun.type(tab, R.id.et_lock_position, "Back gate");
        AppRun.type(tab, R.id.et_principal_name, "Bob");
        AppRun.type(tab, R.id.et_principal_phone, "13800138000");
        AppRun.type(tab, R.id.et_time, "600");
        AppRun.type(tab, R.id.et_led_threshold, "100");
        // The icon switch is toggled from its starting state, so the stored value is compared with
        // the opposite of that state.
        boolean icon = ((Checkable) tab.findViewById(R.id.switch_icon)).isChecked();
        tab.findViewById(R.id.switch_icon).performClick();
        // Spinner positions are stored as they are: position 2 as open_door_tone, position 3 as
        // door_info_open_door_method.
        Eng.pick(run, tab.findViewById(R.id.spinner_open_door_tone_info_fragment), 2);
        Eng.pick(run, tab.findViewById(R.id.spinner_wiegand_info_fragment), 3);
        AppRun.type(tab, R.id.et_standby_time, "45");
        AppRun.type(tab, R.id.et_retry_recognize_time, "3");
        AppRun.type(tab, R.id.et_isp_params_threshold, "1.2");
        AppRun.type(tab, R.id.et_fire_time, "300");
        run.click(tab.findViewById(R.id.btn_next));

        // The device logs in again when the server asks, then sends its pad info.
        run.await("pad info sent", 10000, () -> "Back gate".equals(AppRun.pad().position));
        assertEquals("Bob", AppRun.pad().contract);
        assertEquals("13800138000", AppRun.pad().phone);
        run.await("saved toast", 5000, () -> AppRun.app().getString(R.string.setting_save_success).equals(AppRun.toast()));
        // Once the save succeeds, Save is disabled.
        assertFalse(tab.findViewById(R.id.btn_next).isEnabled());
        assertEquals("Back gate", prefs.getStringValue("setting_lock_position"));
        assertEquals("Bob", prefs.getStringValue("setting_principal_name"));
        assertEquals(600, prefs.getIntValue("open_door_delay"));
        assertEquals(100, prefs.getIntValue("led_threshold"));
        // The default passed to getBoolValue is the starting state, so a value that was never
        // written fails the check.
        assertEquals(!icon, prefs.getBoolValue("show_default_icon", icon));
        assertEquals(2, prefs.getIntValue("open_door_tone"));
        assertEquals(3, prefs.getIntValue("door_info_open_door_method"));
        assertEquals(45, prefs.getIntValue("door_info_standby_time"));
        assertEquals(3, prefs.getIntValue("door_info_retry_recognize_time"));
        // The float is compared with a small tolerance, since it is stored as a float.
        assertEquals(1.2f, prefs.getFloatValue("door_info_isp_params", -1), 1e-6);
        assertTrue(prefs.getBoolValue("door_info_fire_enable", false));
        assertEquals(300, prefs.getIntValue("door_info_fire_signal_time"));
        // Save also updates the in-memory config, not only the preferences.
        assertEquals(600, AbstractFaceConfig.sOpenDoorDelayTime);
        assertEquals(3, GlobalVariable.sOpenDoorMethod);
        // The params upload is asynchronous and is checked by two of its keys.
        run.await("params uploaded", 10000, () -> "600".equals(Eng.param("door_info_open_door_signal_time"))
                && "Back gate".equals(Eng.param("door_info_lock_position")));
        assertTrue(run.crashes.isEmpty());
    }

    @Test
    public void withoutNetworkOnlyTheLocalSettingsAreSaved() {
        EngineerActivity eng = Eng.open(run);
        View tab = doorTab(eng);
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports no active network, and the broadcast tells the app about it.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast alone may send set-info (the receiver reports a new IP): count from here.
        run.run(1500);
        int setInfoBefore = Servers.koala.sent("/pad/set-info").size();
        // Without network the lock position field cannot take focus and keeps its saved text.
        assertFalse(tab.findViewById(R.id.et_lock_position).isFocusable());
        assertEquals("Front door", AppRun.text(tab, R.id.et_lock_position));
        AppRun.type(tab, R.id.et_principal_phone, "13800138000");
        AppRun.type(tab, R.id.et_time, "700");
        run.click(tab.findViewById(R.id.btn_next));
        // The success toast shows at once, without waiting on the server.
        assertEquals(AppRun.app().getString(R.string.setting_save_success), AppRun.toast());
        assertEquals(700, prefs.getIntValue("open_door_delay"));
        run.run(1000);
        // After one more second the set-info count has not changed, so Save sent nothing.
        assertEquals(setInfoBefore, Servers.koala.sent("/pad/set-info").size());
        assertTrue(run.crashes.isEmpty());
    }
}
