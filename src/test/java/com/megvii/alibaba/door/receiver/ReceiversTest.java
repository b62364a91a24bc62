/*
 * Launches the recognition screen of a logged-in app, fires system broadcasts at it, and waits up
 * to 20 s for the result. A network change must reach the stub server's pad record, and a network
 * loss must switch the status icon. A time change must replace the live Timer threads.
 */
package com.megvii.alibaba.door.receiver;

import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.megvii.alibaba.R;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.util.IPUtil;
import com.megvii.alibaba.stub.KoalaServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The manifest's broadcast receivers, in the running app: network change (IP, status) and time change. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Rule
    public final AppRun run = new AppRun().loggedIn();

    @Before
    public void setUp() {
        run.launchToRecognition();
    }

    @Test
    public void networkChangeSendsTheNewIpWithThePadInfo() {
        // The IP is read before the broadcast, and the pad record must later hold this value.
        String ip = IPUtil.getIP(AppRun.app());
        AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        KoalaServer.Pad pad = AppRun.pad();
        run.await("pad set-info", 20_000, () -> ip.equals(pad.ip));
        assertEquals("Front door", pad.position);
    }

    @Test
    public void networkLossShowsTheDisconnectedIcon() {
        ImageView icon = run.top().findViewById(R.id.iv_network_status);
        // The connected icon has to appear first, so the later switch to disconnected comes from
        // the loss alone.
        run.await("connected icon once the server answers", 20_000, () -> AppRun.imageResource(icon) == R.drawable.ic_network_status_connect);
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRun.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.await("disconnected icon", 20_000, () -> AppRun.imageResource(icon) == R.drawable.ic_network_status_disconnect);
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number by default. Only live ones are
     * collected.
     */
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
        // gone = before minus now, added = now minus before. Timers that run on are in both sets
        // and cancel out. With five timers, three replaced means three gone and three new; the
        // test needs exactly 3 of each.
        run.await("three timers replaced", 20_000, () -> {
            Set<Thread> gone = new HashSet<>(before), added = timers();
            gone.removeAll(added);
            added.removeAll(before);
            return gone.size() == 3 && added.size() == 3;
        });
    }
}
