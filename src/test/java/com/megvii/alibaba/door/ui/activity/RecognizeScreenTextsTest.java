package com.megvii.alibaba.door.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.stub.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the recognition screen shows besides faces: time, lock, network, track and model texts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Terminal.TerminalCamera.class)
public class RecognizeScreenTextsTest {
    @Rule
    public final AppRun run = new AppRun().loggedIn().cameraPreview();

    @Test
    public void showsTimeLockNetworkTrackAndModelTexts() {
        // The management server now serves search model 2; the device's engine has model 1.
        Servers.koala.searchModel = 2;
        AppRun.prefs().setBoolValue("show_track_log", true);
        RecognizeActivity a = run.launchToRecognition();
        TextView time = a.findViewById(R.id.tv_time_recognize_activity);
        long now = System.currentTimeMillis();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        assertTrue(time.getText().toString(), Arrays.asList(hm.format(new Date(now - 60_000)),
                hm.format(new Date(now))).contains(time.getText().toString()));
        assertTrue(AppRun.texts(a).contains("Front door"));

        // Track log on: the model, and the frame's centre brightness once no face is seen.
        assertEquals("model:1", ((TextView) a.findViewById(R.id.tv_mode_version)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_recognize_time).getVisibility());
        TextView prompt = a.findViewById(R.id.tv_prompt);
        assertTrue(prompt.getText().toString(), run.runUntil(10_000, Terminal.TerminalCamera::frame, () -> prompt.getText().toString().equals("centerBrightness:128")));
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertTrue(run.runUntil(8000, Terminal.TerminalCamera::frame,
                () -> AppRun.texts(a).contains("Face model version does not match")));

        // The network icon: connected while the server answers; a tap swaps it for the password
        // icons for 2 s.
        ImageView network = a.findViewById(R.id.iv_network_status);
        assertEquals(View.VISIBLE, network.getVisibility());
        assertEquals(R.drawable.ic_network_status_connect, AppRun.imageResource(network));
        run.click(a.findViewById(R.id.ct_preview));
        assertEquals(View.GONE, network.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_password).getVisibility());
        assertTrue(run.runUntil(2500, Terminal.TerminalCamera::frame, () -> network.getVisibility() == View.VISIBLE));
        Servers.stop();
        assertTrue(run.runUntil(25_000, Terminal.TerminalCamera::frame,
                () -> AppRun.imageResource(network) == R.drawable.ic_network_status_disconnect));
    }
}
