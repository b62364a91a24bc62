package com.megvii.alibaba.door.data.manager;

import android.app.Activity;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.door.ui.activity.EngineerActivity;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.door.util.AppUtil;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import android.wzl.WiegandManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CommandManager's board work: the 500 ms poll shown on the Log tab, door keys, approach IRQ, the
 * open-door method's relay and Wiegand outputs, the soft watchdog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommandManagerTest.TerminalCamera.class)
public class CommandManagerTest {

    /** The terminal's cameras also offer the 1280x960 preview the app asks for. */
    @Implements(Camera.class)
    public static class TerminalCamera extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            if (!p.get("preview-size-values").contains("1280x960")) {
                p.set("preview-size-values", p.get("preview-size-values") + ",1280x960");
            }
            return p;
        }
    }

    private static final int RELAY = 5, MICRO_WAVE = 7;
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        Servers.start();
        AppRun.saveState(true, true);
    }

    @After
    public void tearDown() {
        HwitManager.setIrqInput(MICRO_WAVE, 0);
        Servers.stop();
        AppRun.reset();
    }

    private RecognizeActivity launch() {
        run.launch();
        Activity top = run.run(1000);
        assertEquals(RecognizeActivity.class, top.getClass());
        return (RecognizeActivity) top;
    }

    /** Runs the app (looper time) until ok, up to 90 s of it. */
    private void until(String what, BooleanSupplier ok, Runnable each) {
        for (int t = 0; t < 90_000 && !ok.getAsBoolean(); t += 100) {
            run.run(100);
            if (each != null && t % 1000 == 0) each.run();
        }
        assertTrue(what, ok.getAsBoolean());
    }

    /** Lets the board poll (a real-time Timer) run while the looper's clock stands still. */
    private static void settle(String what, BooleanSupplier ok) throws InterruptedException {
        for (int t = 0; t < 5000 && !ok.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            shadowOf(AppRun.app().getMainLooper()).idle();
        }
        assertTrue(what, ok.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static Object field(Object o, Class<?> c, String name) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The camera delivers one empty frame, as the RGB camera does while nobody stands in front. */
    private static void frame(RecognizeActivity a) {
        try {
            Object presenter = field(a, com.megvii.alibaba.door.core.BaseDoorActivity.class, "mPresenter");
            Object manager = field(presenter, presenter.getClass(), "mCameraManager");
            Camera camera = (Camera) field(manager, manager.getClass(), "camera");
            if (camera != null && shadowOf(camera).isPreviewing()) {
                shadowOf(camera).invokePreviewCallback(new byte[1280 * 960 * 3 / 2]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void boardStatesAreShownOnTheLogTabAndDoorKeysAct() throws Exception {
        launch();
        EngineerActivity.startActivity(run.top());
        Activity engineer = run.run(500);
        engineer.findViewById(R.id.tv_log).performClick();
        run.run(600);
        String open = AppRun.app().getString(R.string.open), closed = AppRun.app().getString(R.string.close);

        settle("relay read closed", () -> closed.equals(text(engineer, R.id.tv_relay_status)));
        engineer.findViewById(R.id.btn_open_door).performClick();
        settle("relay read open", () -> open.equals(text(engineer, R.id.tv_relay_status)));
        run.run(AbstractFaceConfig.sOpenDoorDelayTime + 500);
        settle("relay read closed again", () -> closed.equals(text(engineer, R.id.tv_relay_status)));

        key(engineer, 2005);
        settle("door sensor open", () -> open.equals(text(engineer, R.id.tv_det_status)));
        run.run(1200);
        settle("door sensor back to closed", () -> closed.equals(text(engineer, R.id.tv_det_status)));

        int writes = HwitManager.getIOWrites(RELAY).size();
        key(engineer, 2003);
        run.run(AbstractFaceConfig.sOpenDoorDelayTime + 500);
        settle("door button pulses the relay", () -> HwitManager.getIOWrites(RELAY).size() >= writes + 2);
        List<Integer> pulse = HwitManager.getIOWrites(RELAY).subList(writes, writes + 2);
        assertEquals(Arrays.asList(1, 0), pulse);
    }

    @Test
    public void approachWakesTheRecognitionScreenFromStandby() {
        new SharePreferenceHelper(AppRun.app()).setIntValue("door_info_standby_time", 1);
        RecognizeActivity recognize = launch();
        View standby = recognize.findViewById(R.id.rl_standby);
        until("standby after a minute with nobody there", () -> recognize.isOnStandby(), () -> frame(recognize));

        HwitManager.setIrqInput(MICRO_WAVE, 1);
        until("awake", () -> !recognize.isOnStandby(), () -> frame(recognize));
        assertEquals(View.GONE, standby.getVisibility());
    }

    @Test
    public void remoteOpenSendsTheWiegandFrameTheOpenDoorMethodAsksFor() throws Exception {
        KoalaServer.Pad pad = Servers.koala.pad(AppUtil.getDeviceToken());
        pad.bound = true;
        launch();
        WiegandManager wiegand = (WiegandManager) AppRun.app().getSystemService("wiegand_service");
        int relay = HwitManager.getIOWrites(RELAY).size(), sent = wiegand.getSent().size();
        try {
            GlobalVariable.sOpenDoorMethod = 1;
            pad.openDoor = "1234567";
            until("Wiegand 26 open", () -> pad.doorsOpened == 1, null);
            assertArrayEquals(new long[]{1234567, 26}, wiegand.getSent().get(sent));
            assertEquals("no relay for Wiegand only", relay, HwitManager.getIOWrites(RELAY).size());

            GlobalVariable.sOpenDoorMethod = 4;
            pad.openDoor = "87654321";
            until("relay and Wiegand 34 open", () -> pad.doorsOpened == 2, null);
            assertArrayEquals(new long[]{87654321, 34}, wiegand.getSent().get(sent + 1));
            run.run(AbstractFaceConfig.sOpenDoorDelayTime + 500);
            settle("relay pulse", () -> HwitManager.getIOWrites(RELAY).size() >= relay + 2);
            assertEquals(Arrays.asList(1, 0), HwitManager.getIOWrites(RELAY).subList(relay, relay + 2));
        } finally {
            GlobalVariable.sOpenDoorMethod = 0;
        }
    }

    @Test
    public void softWatchdogIsStartedAndFed() {
        launch();
        assertArrayEquals(new int[]{70_000, 240_000, 0}, HwitManager.getWatchDog());
        run.run(61_000);
        assertEquals(2, HwitManager.getWatchDog()[2]);
    }
}
