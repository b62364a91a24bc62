/*
 * Robolectric tests of the face-parameters tab in a logged-in app. The tab is opened with liveness
 * switched on, so its threshold field is validated too. One test feeds a table of out-of-range or
 * malformed values through Eng.refusesEach and then checks that nothing reached the config or the
 * prefs. The other types valid values into all ten fields, saves, and checks the prefs, the static
 * AbstractFaceConfig and GlobalVariable fields, one ThresholdChangeEvent on the event bus and the
 * upload of a parameter. Reset then refills the defaults without saving them.
 */
package com.megvii.alibaba.door.ui.activity;

import android.view.View;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.event.ThresholdChangeEvent;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.ui.fragment.EngineeringFaceArgueFragment;
import com.megvii.alibaba.door.util.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The face parameters tab: range checks, Save and Reset. */
@RunWith(RobolectricTestRunner.class)
public class FaceParamsTest {
    /**
     * Each test starts logged in. Prefs are read back to see what Save stored.
     */
    @Rule
    public final AppRun run = new AppRun().loggedIn();
    private final SharePreferenceHelper prefs = AppRun.prefs();

    /** Hears the event the tab posts when its values change. */
    public static class Listener {
        /**
         * Events are collected in arrival order. The save test expects exactly one.
         */
        final List<ThresholdChangeEvent> heard = new ArrayList<>();

        @Subscribe
        public void on(ThresholdChangeEvent e) {
            // Called by the event bus only while the instance is registered through EventBusUtil.
            heard.add(e);
        }
    }

    /** The face parameters tab with liveness on, so that its threshold is checked too. */
    private View faceTab(EngineerActivity eng) {
        // The tab is selected first, then Eng.tabWithSwitchOn returns the shown face fragment's
        // view with the liveness switch turned on.
        run.click(eng.findViewById(R.id.tv_face_argue));
        return Eng.tabWithSwitchOn(run, eng, EngineeringFaceArgueFragment.class, R.id.switch_liveness_enable);
    }

    @Test
    public void everyFieldRefusesValuesOutOfItsRange() {
        EngineerActivity eng = Eng.open(run);
        View tab = faceTab(eng);
        // Each row gives the field, the text typed, the expected message and the hint view that
        // should flag it. A 0 marks rows with no hint view to check. Limits come in pairs around
        // the range: 39 and 201 sit just outside 40..200. A lone "." is rejected as an invalid
        // symbol rather than as a number. A minimum brightness of 211 is within 0..255 but above
        // 210, the default maximum that Reset restores, so it hits the ordering message.
        Object[][] bad = {
                {R.id.et_size, "39", Eng.message(R.string.remind_face_size, 40, 200), R.id.tv_face_min_hint},
                {R.id.et_size, "201", Eng.message(R.string.remind_face_size, 40, 200), R.id.tv_face_min_hint},
                {R.id.et_size, "", Eng.message(R.string.remind_face_size_cannot_be_empty), 0},
                {R.id.et_yaw, "41", Eng.message(R.string.remind_face_yaw, 0, 40), R.id.tv_yaw_hint},
                {R.id.et_pitch, "41", Eng.message(R.string.remind_face_pitch, 0, 40), R.id.tv_pitch_hint},
                {R.id.et_roll, "41", Eng.message(R.string.remind_face_roll, 0, 40), R.id.tv_roll_hint},
                {R.id.et_blurriness, "0.005", Eng.message(R.string.remind_face_blur, 0.01, 1.0), R.id.tv_blurriness_hint},
                {R.id.et_blurriness, "1.5", Eng.message(R.string.remind_face_blur, 0.01, 1.0), R.id.tv_blurriness_hint},
                {R.id.et_blurriness, ".", Eng.message(R.string.remind_face_invalid_symbol), 0},
                {R.id.et_std, "101", Eng.message(R.string.remind_face_std, 0, 100), R.id.tv_std_hint},
                {R.id.et_max_brightness, "256", Eng.message(R.string.remind_face_max_bright, 0, 255), R.id.tv_max_brightness_hint},
                {R.id.et_min_brightness, "256", Eng.message(R.string.remind_face_min_bright, 0, 255), R.id.tv_min_brightness_hint},
                {R.id.et_min_brightness, "211", Eng.message(R.string.remind_face_max_less_than_min), R.id.tv_min_brightness_hint},
                {R.id.et_search_threshold, "101", Eng.message(R.string.remind_face_search, 0, 100), R.id.tv_search_threshold_hint},
                {R.id.et_live_threshold, "1.5", Eng.message(R.string.remind_face_live, 0.0, 1.0), R.id.tv_liveness_hint},
        };
        // Rejected values must leave the live config at 70 and the min_face_size pref unset; -1 is
        // the fallback that proves absence.
        Eng.refusesEach(run, tab, bad);
        assertEquals(70, AbstractFaceConfig.sMinFaceSize);
        assertEquals(-1, prefs.getIntValue("min_face_size", -1));
    }

    @Test
    public void saveStoresAndAnnouncesTheValuesAndResetRestoresDefaults() {
        EngineerActivity eng = Eng.open(run);
        View tab = faceTab(eng);
        // Registered before Save so the single event it posts is caught.
        Listener listener = new Listener();
        EventBusUtil.register(listener);
        // ids and values are parallel arrays in the same field order as the defaults array used
        // after Reset.
        int[] ids = {R.id.et_size, R.id.et_yaw, R.id.et_pitch, R.id.et_roll, R.id.et_blurriness, R.id.et_std,
                R.id.et_max_brightness, R.id.et_min_brightness, R.id.et_search_threshold, R.id.et_live_threshold};
        String[] values = {"100", "20", "25", "15", "0.3", "60", "200", "60", "85", "0.7"};
        for (int i = 0; i < ids.length; i++) {
            AppRun.type(tab, ids[i], values[i]);
        }
        // Picks tone entry 2 and method entry 0, which are checked against nonliving_tone and
        // nonliving_method.
        Eng.pick(run, tab.findViewById(R.id.spinner_nonliving_tone_info_fragment), 2);
        Eng.pick(run, tab.findViewById(R.id.spinner_nonliving_tone_info_fragment_method), 0);
        // btn_next is the tab's Save button.
        run.click(tab.findViewById(R.id.btn_next));

        assertEquals(AppRun.app().getString(R.string.setting_save_success), AppRun.toast());
        assertEquals(1, listener.heard.size());
        // Save leaves nothing pending, so the button turns disabled until another change.
        assertFalse(tab.findViewById(R.id.btn_next).isEnabled());
        assertEquals(100, prefs.getIntValue("min_face_size"));
        assertEquals(20, prefs.getIntValue("min_face_yaw"));
        assertEquals(25, prefs.getIntValue("min_face_pitch"));
        assertEquals(15, prefs.getIntValue("max_face_roll"));
        // Float prefs are compared with a tolerance, and their keys end in "2".
        assertEquals(0.3f, prefs.getFloatValue("min_face_blurriness2", -1), 1e-6);
        assertEquals(60, prefs.getIntValue("max_std_deviation"));
        assertEquals(200, prefs.getIntValue("max_brightness"));
        assertEquals(60, prefs.getIntValue("min_brightness"));
        assertEquals(85, prefs.getIntValue("search_threshold"));
        // True because faceTab switched liveness on before the values were typed.
        assertTrue(prefs.getBoolValue("liveness_enable", false));
        assertEquals(0.7f, prefs.getFloatValue("liveness_threshold2", -1), 1e-6);
        assertEquals(2, prefs.getIntValue("nonliving_tone"));
        assertEquals(0, prefs.getIntValue("nonliving_method"));
        assertEquals(100, AbstractFaceConfig.sMinFaceSize);
        // A yaw of 20 is held as the negative bound -20.
        assertEquals(-20, AbstractFaceConfig.sMaxFaceYawNegative);
        assertEquals(2, GlobalVariable.sNonLivingTone);
        // Save also uploads the parameters, and the upload lands asynchronously, so the test waits
        // for the server to hold "100".
        run.await("params uploaded", 10000, () -> "100".equals(Eng.param("face_argument_threshold_face_min")));

        // Reset fills in the defaults; they count as a change to save.
        run.click(tab.findViewById(R.id.btn_reset));
        assertEquals(AppRun.app().getString(R.string.reset_success), AppRun.toast());
        // The last default comes from the config constant rather than a literal.
        String[] defaults = {"70", "30", "30", "30", "0.5", "80", "210", "75", "80", AbstractFaceConfig.DEFAULT_LIVE_THRESHOLD2};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(defaults[i], AppRun.text(tab, ids[i]));
        }
        // Reset also turns liveness back off.
        assertFalse(((android.widget.Checkable) tab.findViewById(R.id.switch_liveness_enable)).isChecked());
        // Save is enabled again, because Reset only fills the fields.
        assertTrue(tab.findViewById(R.id.btn_next).isEnabled());
        // The stored value is still the saved 100, since Reset has not been saved.
        assertEquals(100, prefs.getIntValue("min_face_size"));
        // Unregistered so the listener does not outlive this test on the bus.
        EventBusUtil.unregister(listener);
        assertTrue(run.crashes.isEmpty());
    }
}
