package com.megvii.alibaba.door.receiver;

import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.megvii.alibaba.R;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.door.util.IPUtil;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** The manifest's broadcast receivers, in the running app: network change (IP, status) and time change. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        Servers.start();
        Servers.koala.addAccount(AppRun.ACCOUNT, AppRun.PASSWORD);
        AppRun.saveState(true, true);
        run.launch();
        assertEquals(RecognizeActivity.class, run.run(1000).getClass());
    }

    @After
    public void tearDown() {
        Servers.stop();
        AppRun.reset();
    }

    private void until(String what, BooleanSupplier ok) {
        for (int t = 0; t < 20_000 && !ok.getAsBoolean(); t += 100) {
            run.run(100);
        }
        assertTrue(what, ok.getAsBoolean());
    }

    @Test
    public void networkChangeSendsTheNewIpWithThePadInfo() {
        String ip = IPUtil.getIP(AppRun.app());
        AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        KoalaServer.Pad pad = Servers.koala.pad(AppUtil.getDeviceToken());
        until("pad set-info", () -> ip.equals(pad.ip));
        assertEquals("Front door", pad.position);
    }

    @Test
    public void networkLossShowsTheDisconnectedIcon() {
        ImageView icon = run.top().findViewById(R.id.iv_network_status);
        until("connected icon once the server answers", () -> icon(icon) == R.drawable.ic_network_status_connect);
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("disconnected icon", () -> icon(icon) == R.drawable.ic_network_status_disconnect);
    }

    private static int icon(ImageView v) {
        return v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static Set<Thread> timers() {
        Set<Thread> out = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Timer-")) out.add(t);
        }
        return out;
    }

    @Test
    public void timeChangeReArmsTheBoardTimers() {
        Set<Thread> before = timers();
        AppRun.app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        until("three timers replaced", () -> {
            Set<Thread> gone = new HashSet<>(before), added = timers();
            gone.removeAll(added);
            added.removeAll(before);
            return gone.size() == 3 && added.size() == 3;
        });
    }
}
