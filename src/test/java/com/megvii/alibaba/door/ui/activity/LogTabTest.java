package com.megvii.alibaba.door.ui.activity;

import android.view.KeyEvent;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Device (log) tab: what it shows of the device and the board, its switches, the door and the update buttons. */
@RunWith(RobolectricTestRunner.class)
public class LogTabTest {
    private final SharePreferenceHelper prefs = new SharePreferenceHelper(AppRun.app());
    private AppRun run;
    private KoalaServer.Pad pad;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        Servers.start();
        AppRun.saveState(true, true);
        pad = Eng.bindPad();
        // A door signal of 3 s, long enough to watch the relay stay open.
        prefs.setIntValue("open_door_delay", 3000);
    }

    @After
    public void tearDown() {
        Servers.stop();
        AppRun.reset();
    }

    private View logTab(EngineerActivity eng) {
        Eng.click(run, eng, R.id.tv_log);
        assertEquals(EngineeringLogFragment.class, Eng.shown(eng).getClass());
        return Eng.shown(eng).getView();
    }

    @Test
    public void showsTheDeviceAndFollowsRelayAndDoorSensor() {
        EngineerActivity eng = Eng.open(run);
        View tab = logTab(eng);
        String open = AppRun.app().getString(R.string.open), closed = AppRun.app().getString(R.string.close);
        assertEquals(IPUtil.getIP2(AppRun.app()), Eng.text(tab, R.id.tv_my_ip));
        assertEquals(AppUtil.getDeviceToken(), Eng.text(tab, R.id.tv_my_token));
        assertEquals(IPUtil.getEthernetMac(), Eng.text(tab, R.id.tv_mac_log_fragment));
        assertEquals("App:V3.2.0", Eng.text(tab, R.id.tv_version_code));
        assertEquals("Rom:" + AppUtil.getRomVersion(), Eng.text(tab, R.id.tv_rom_version));
        assertEquals(DateUtil.getLocalFormatTime(AppRun.app(), 1703934505155L), Eng.text(tab, R.id.tv_build_time));
        Eng.until(run, 20000, () -> closed.equals(Eng.text(tab, R.id.tv_relay_status)));

        // The open-door button pulses the relay (IO5): it reads open, then closed after the signal time.
        int writes = HwitManager.getIOWrites(5).size();
        Eng.click(run, tab.findViewById(R.id.btn_open_door));
        Eng.until(run, 60000, () -> open.equals(Eng.text(tab, R.id.tv_relay_status)));
        Eng.until(run, 60000, () -> closed.equals(Eng.text(tab, R.id.tv_relay_status)));
        assertEquals(Arrays.asList(1, 0), HwitManager.getIOWrites(5).subList(writes, writes + 2));

        // The board reports the door sensor as a key; with no new report it falls back to closed.
        eng.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 2005));
        Eng.until(run, 5000, () -> open.equals(Eng.text(tab, R.id.tv_det_status)));
        Eng.until(run, 60000, () -> closed.equals(Eng.text(tab, R.id.tv_det_status)));
        assertTrue(run.crashes.isEmpty());
    }

    @Test
    public void switchesSaveAndUpdateButtonStartsTheOtaCheck() {
        KoalaServer.OtaPackage ota = new KoalaServer.OtaPackage();
        ota.version = "3.3.0";
        ota.fileName = "door-3.3.0.apk";
        ota.data = new byte[]{1, 2, 3};
        Servers.koala.ota = ota;
        EngineerActivity eng = Eng.open(run);
        View tab = logTab(eng);

        boolean icon = AbstractFaceConfig.sShowIcon, track = AbstractFaceConfig.sShowTrackLog;
        Eng.click(run, tab.findViewById(R.id.switch_icon));
        Eng.click(run, tab.findViewById(R.id.switch_track));
        assertEquals(!icon, prefs.getBoolValue("show_default_icon", icon));
        assertEquals(!track, prefs.getBoolValue("show_track_log", track));
        assertEquals(!icon, AbstractFaceConfig.sShowIcon);
        assertEquals(!track, AbstractFaceConfig.sShowTrackLog);

        // The heartbeat hears of the new version; the button then asks the server for it.
        Eng.until(run, 20000, () -> Eng.text(tab, R.id.tv_ota_remind).equals(
                AppRun.app().getString(R.string.remind_ota_app_can_upgrade) + "3.3.0"));
        assertEquals(AppRun.app().getString(R.string.remind_ota_download), Eng.text(tab, R.id.btn_update_log_fragment));
        Eng.guardedClick(run, tab.findViewById(R.id.btn_update_log_fragment));
        Eng.until(run, 20000, () -> pad.otaStates.contains(9001));
        assertTrue(run.crashes.isEmpty());
    }
}
