/*
 * Robolectric tests of the engineering screen's Device (log) tab in a logged-in app. The first
 * test compares the shown network, token, version and build values with the utility methods that
 * produce them. It then follows the relay and door-sensor readouts through an open-door click and
 * a board key event. The second test flips the icon and track switches and checks prefs and
 * config, then waits for a server-offered update and presses the update button. The relay is
 * watched through the IO writes HwitManager records.
 */
package com.megvii.alibaba.door.ui.activity;

import android.view.View;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.ui.fragment.EngineeringLogFragment;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.DateUtil;
import com.megvii.alibaba.door.util.IPUtil;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Device (log) tab: what it shows of the device and the board, its switches, the door and the update buttons. */
@RunWith(RobolectricTestRunner.class)
public class LogTabTest {
    /**
     * Each test starts logged in. Prefs are set in setUp and read back after the switch clicks.
     */
    @Rule
    public final AppRun run = new AppRun().loggedIn();
    private final SharePreferenceHelper prefs = AppRun.prefs();

    @Before
    public void setUp() throws Exception {
        // A door signal of 3 s, long enough to watch the relay stay open.
        prefs.setIntValue("open_door_delay", 3000);
    }

    /**
     * Fails early if the Device tab did not become the shown fragment, then returns that
     * fragment's view for lookups.
     */
    private View logTab(EngineerActivity eng) {
        run.click(eng.findViewById(R.id.tv_log));
        assertEquals(EngineeringLogFragment.class, AppRun.shownFragment(eng).getClass());
        return AppRun.shownFragment(eng).getView();
    }

    @Test
    public void showsTheDeviceAndFollowsRelayAndDoorSensor() {
        EngineerActivity eng = Eng.open(run);
        View tab = logTab(eng);
        String open = AppRun.app().getString(R.string.open), closed = AppRun.app().getString(R.string.close);
        // Each expected value is computed by the same utility the tab uses, so the check holds on
        // any host.
        assertEquals(IPUtil.getIP2(AppRun.app()), AppRun.text(tab, R.id.tv_my_ip));
        assertEquals(AppUtil.getDeviceToken(), AppRun.text(tab, R.id.tv_my_token));
        assertEquals(IPUtil.getEthernetMac(), AppRun.text(tab, R.id.tv_mac_log_fragment));
        assertEquals("App:V3.2.0", AppRun.text(tab, R.id.tv_version_code));
        assertEquals("Rom:" + AppUtil.getRomVersion(), AppRun.text(tab, R.id.tv_rom_version));
        // The build time is a fixed timestamp, formatted for the local zone.
        assertEquals(DateUtil.getLocalFormatTime(AppRun.app(), 1703934505155L), AppRun.text(tab, R.id.tv_build_time));
        // The relay readout may start empty, so the test waits for the first "closed".
        run.await("relay read closed", 20000, () -> closed.equals(AppRun.text(tab, R.id.tv_relay_status)));

        // The open-door button pulses the relay (IO5): it reads open, then closed after the signal time.
        int writes = HwitManager.getIOWrites(5).size();
        run.click(tab.findViewById(R.id.btn_open_door));
        run.await("relay read open", 60000, () -> open.equals(AppRun.text(tab, R.id.tv_relay_status)));
        run.await("relay read closed again", 60000, () -> closed.equals(AppRun.text(tab, R.id.tv_relay_status)));
        // The click produced exactly an open (1) followed by a close (0).
        assertEquals(Arrays.asList(1, 0), HwitManager.getIOWrites(5).subList(writes, writes + 2));

        // The board reports the door sensor as a key; with no new report it falls back to closed.
        AppRun.pressKey(eng, 2005);
        run.await("door sensor open", 5000, () -> open.equals(AppRun.text(tab, R.id.tv_det_status)));
        // The 60 s wait covers the fallback to closed when no new report comes.
        run.await("door sensor back to closed", 60000, () -> closed.equals(AppRun.text(tab, R.id.tv_det_status)));
        assertTrue(run.crashes.isEmpty());
    }

    @Test
    public void switchesSaveAndUpdateButtonStartsTheOtaCheck() {
        // The package is placed on the server before the screen opens, so the heartbeat can offer
        // it.
        KoalaServer.OtaPackage ota = new KoalaServer.OtaPackage();
        ota.version = "3.3.0";
        ota.fileName = "door-3.3.0.apk";
        ota.data = new byte[]{1, 2, 3};
        Servers.koala.ota = ota;
        EngineerActivity eng = Eng.open(run);
        View tab = logTab(eng);

        // The current values are read first, so the test holds whatever the defaults are. Each
        // click flips one switch.
        boolean icon = AbstractFaceConfig.sShowIcon, track = AbstractFaceConfig.sShowTrackLog;
        run.click(tab.findViewById(R.id.switch_icon));
        run.click(tab.findViewById(R.id.switch_track));
        // The old value serves as the fallback, so a key that was never written fails the check.
        assertEquals(!icon, prefs.getBoolValue("show_default_icon", icon));
        assertEquals(!track, prefs.getBoolValue("show_track_log", track));
        assertEquals(!icon, AbstractFaceConfig.sShowIcon);
        assertEquals(!track, AbstractFaceConfig.sShowTrackLog);

        // The heartbeat hears of the new version; the button then asks the server for it.
        run.await("update offered", 20000, () -> AppRun.text(tab, R.id.tv_ota_remind).equals(
                AppRun.app().getString(R.string.remind_ota_app_can_upgrade) + "3.3.0"));
        // Once an update is offered, the button label changes to the download text.
        assertEquals(AppRun.app().getString(R.string.remind_ota_download), AppRun.text(tab, R.id.btn_update_log_fragment));
        Eng.guardedClick(run, tab.findViewById(R.id.btn_update_log_fragment));
        // The button's effect is seen on the server: the pad's OTA states come to include 9001.
        run.await("OTA check reported", 20000, () -> AppRun.pad().otaStates.contains(9001));
        assertTrue(run.crashes.isEmpty());
    }
}
