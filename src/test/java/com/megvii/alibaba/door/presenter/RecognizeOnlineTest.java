/*
 * Drives the recognition screen in online mode, where a stubbed recognition box answers for each
 * face. setUp writes the box choice to the preferences, registers the box for the account, and
 * adds Alice to the box with a JPEG of the ALICE face, an avatar file and a Wiegand number. Each
 * test calls start(), which launches the screen and then installs the engine, and then checks the
 * card text, the board outputs, the box's switch reports, TS host checks or Wiegand frames.
 * Changing Servers.box.error or fields of alice during a test changes the box's later answers.
 */
package com.megvii.alibaba.door.presenter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.local.SharePreferenceHelper;
import com.megvii.alibaba.stub.BoxServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Online mode (sp_koala_mode 0): the face goes to the recognition box and its answer drives the door. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognizeOnlineTest {

    /**
     * ALICE is the same frame as in the offline test. STRANGER sits at (300, 300) with side 360
     * and horizontal bands, and no box person matches it.
     */
    static final byte[] ALICE = FaceRig.frame(640, 480, 400, 0);
    static final byte[] STRANGER = FaceRig.frame(300, 300, 360, 1);

    @Rule
    public final AppRun run = new AppRun().loggedIn().cameraPreview();
    Activity door;
    BoxServer.Person alice;
    SharePreferenceHelper prefs;

    @Before
    public void setUp() throws Exception {
        // The preferences are written in setUp, before any test calls start() and launches the
        // screen.
        prefs = AppRun.prefs();
        prefs.setIntValue("sp_koala_mode", 0);
        // the chosen box, as SettingBoxSelectPresenter saves it
        prefs.setIntValue("select_box_id", 1);
        prefs.setStringValue("select_box_address", "http://" + Servers.BOX_HOST + ":8866");
        prefs.setStringValue("selected_box_token", Servers.box.token);
        Servers.koala.accounts.get(AppRun.ACCOUNT).boxes.add(Servers.box.bean(1, 1));
        // Box person 7 is matched by photo(640, 480, 400, 0), the upright JPEG of the same face as
        // the ALICE frame.
        alice = Servers.box.addPerson(7, "Alice", FaceRig.photo(640, 480, 400, 0));
        alice.avatar = "/avatar/7.jpg";
        alice.wg_number = "123456";
        // The avatar is a different photo (side 100 at (200, 200), kind 1). Every photo is H = 960
        // pixels wide and W = 1280 tall, and the avatar check below looks for that width.
        Servers.koala.files.put(alice.avatar, FaceRig.photo(200, 200, 100, 1));
    }

    /**
     * Unlike the offline test, the screen is launched before the engine is installed.
     */
    void start() throws Exception {
        door = run.launchToRecognition();
        FaceRig.licensedEngine();
    }

    boolean shows(byte[] face, String card) throws Exception {
        return FaceRig.showUntil(run, door, face, 10000, () -> FaceRig.card(door).contains(card));
    }

    /** The light on the board output was switched on after the given count of writes. */
    static boolean lit(int io, int writesBefore) {
        // Only writes after writesBefore count: with writes [0, 1, 0] and writesBefore 1, the
        // sublist [1, 0] contains 1, so the light was lit.
        List<Integer> w = HwitManager.getIOWrites(io);
        return w.subList(writesBefore, w.size()).contains(1);
    }

    @Test
    public void doorSensorChangesAreReportedToTheBox() throws Exception {
        start();
        // A network change has the app log in again (its session is gone), which gives it the account.
        AppRun.app().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // The pad's ip on the stub server is set only once the app has logged in again after the
        // network change.
        run.await("logged in again", 20_000, () -> AppRun.pad().ip != null);
        AppRun.pressKey(door, 2005);
        // The board poll, a real-time Timer, sees the open door while the looper's clock stands still.
        for (int t = 0; t < 5000 && !Servers.box.switchers.containsValue("1"); t += 50) {
            Thread.sleep(50);
        }
        assertTrue("door open reported", Servers.box.switchers.containsValue("1"));
        run.await("door closed reported", 30_000, () -> Servers.box.switchers.containsValue("0"));
    }

    @Test
    public void knownPersonIsWelcomedAndTheDoorOpens() throws Exception {
        start();
        int relayBefore = HwitManager.getIOWrites(5).size();
        int greenBefore = HwitManager.getIOWrites(1).size();
        assertTrue(FaceRig.card(door), shows(ALICE, "Welcome, Alice"));
        ImageView avatar = door.findViewById(R.id.iv_photo_large_card_layout);
        // A bitmap 960 pixels wide is the downloaded avatar photo, not some other drawable.
        assertTrue("avatar from the server", FaceRig.showUntil(run, door, ALICE, 5000, () -> {
            Drawable d = avatar.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == FaceRig.H;
        }));
        assertTrue("relay pulse", FaceRig.showUntil(run, door, ALICE, 5000, () -> AppRun.relayPulsedSince(relayBefore)));
        assertTrue("green light", FaceRig.showUntil(run, door, ALICE, 5000, () -> lit(1, greenBefore)));
        assertTrue(run.crashes.toString(), run.crashes.isEmpty());
    }

    @Test
    public void refusedFacesShowWhyAndTheDoorStaysShut() throws Exception {
        start();
        int relayBefore = HwitManager.getIOWrites(5).size();
        int redBefore = HwitManager.getIOWrites(2).size();
        assertTrue("stranger " + FaceRig.card(door), shows(STRANGER, "Not recognised"));
        assertTrue("red light", FaceRig.showUntil(run, door, STRANGER, 5000, () -> lit(2, redBefore)));
        // Box error 99 turns the same face into a liveness refusal. It is reset to 0 before the
        // next case, so later refusals come from Alice's own entry.
        Servers.box.error = 99;
        assertTrue("attack " + FaceRig.card(door), shows(ALICE, "Not a live face"));
        Servers.box.error = 0;
        // With Alice's error 400, subject_type 3 gives the watch-list card and subject_type 0
        // gives the no-permission card. The expected text keeps its full-width comma.
        alice.error = 400;
        alice.subject_type = 3;
        assertTrue("yellow list " + FaceRig.card(door), shows(ALICE, "Warning: person on watch list，Alice"));
        alice.subject_type = 0;
        assertTrue("no permission " + FaceRig.card(door), shows(ALICE, "Door not opened"));
        // None of the four refusals wrote to the relay output.
        assertEquals(relayBefore, HwitManager.getIOWrites(5).size());
    }

    @Test
    public void tsHostAnswerDecidesTheDoorForARecognisedFace() throws Exception {
        // The TS address and Alice's refusal on the TS host are set before start(). Her job_number
        // J7 on the box ties the box answer to the TS person.
        com.megvii.alibaba.door.tsiai.TsConfigUtil.SetConfigValue("TSCONFIG_TsSystemAddr", Servers.TS_HOST);
        Servers.ts.addPerson(7, "Alice").allowed = false;
        alice.job_number = "J7";
        start();
        // Waits up to 150 s until a heartbeat has brought the face pass mode "1" from the TS host.
        run.await("heartbeat", 150_000, () -> "1".equals(com.megvii.alibaba.door.tsiai.TsGlobal._ServerConfig_PassMode_Face));
        int relayBefore = HwitManager.getIOWrites(5).size();
        assertTrue(FaceRig.card(door), shows(ALICE, "Welcome, Alice"));
        assertTrue("asked the TS host", FaceRig.showUntil(run, door, ALICE, 20000, () -> !Servers.ts.checks.isEmpty()));
        // 2000 ms more make sure no late pulse follows the refused answer.
        run.run(2000);
        assertEquals("no pulse after CmdType 0", relayBefore, HwitManager.getIOWrites(5).size());

        // The host now allows her. The face leaves and comes back, so a new pass asks the host
        // again.
        Servers.ts.people.get(0).allowed = true;
        assertTrue("face gone", FaceRig.showUntil(run, door, FaceRig.empty(), 5000, () -> FaceRig.card(door).isEmpty()));
        run.run(3000);
        assertTrue("allowed", FaceRig.showUntil(run, door, ALICE, 10000, () -> AppRun.relayPulsedSince(relayBefore)));
        run.run(2000);
        List<Integer> io5 = HwitManager.getIOWrites(5);
        // Exactly one 1-then-0 pulse since relayBefore: the first, refused pass wrote nothing.
        assertEquals("one pulse", java.util.Arrays.asList(1, 0), io5.subList(relayBefore, io5.size()));
    }

    @Test
    public void wiegandOpenMethodSendsThePersonsNumber() throws Exception {
        // Open-door method 2 is set before start() and is read by the launched app.
        prefs.setIntValue("door_info_open_door_method", 2);
        start();
        android.wzl.WiegandManager wiegand = (android.wzl.WiegandManager) AppRun.app().getSystemService("wiegand_service");
        int before = wiegand.getSent().size();
        assertTrue(FaceRig.showUntil(run, door, ALICE, 10000, () -> wiegand.getSent().size() > before));
        long[] frame = wiegand.getSent().get(before);
        // The first frame sent after the mark carries Alice's wg_number 123456 in slot 0 and 34 in
        // slot 1.
        assertEquals(123456L, frame[0]);
        assertEquals(34L, frame[1]);
    }

    @Test
    public void whenEveryBoxFailsTheBoxListIsRefreshed() throws Exception {
        start();
        // With the box stopped, the card must report a box error and the app must call /pad/sync.
        // The box then listens again on the same host and port, and recognition must succeed once
        // more.
        Servers.box.stop();
        assertTrue(FaceRig.card(door), shows(ALICE, "Recognition box error"));
        assertTrue("pad sync", FaceRig.showUntil(run, door, ALICE, 5000, () -> !Servers.koala.sent("/pad/sync").isEmpty()));
        Servers.box.listen(Servers.BOX_HOST, 8866);
        assertTrue("recognised through the refreshed box " + FaceRig.card(door), shows(ALICE, "Welcome, Alice"));
    }
}
