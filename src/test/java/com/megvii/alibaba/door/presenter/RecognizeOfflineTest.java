/*
 * Drives the recognition screen in offline mode against a stubbed management server. setUp puts
 * access rules and two subjects on the server, each with the engine feature computed from the very
 * frame the camera later shows, then installs the engine and launches to recognition. Each test
 * feeds frames through the camera preview until the card text, the recognition tone, the writes to
 * board output 5 or the server's uploaded events show the expected result. Waits are bounded; a
 * false result fails the assert, which prints the current card text.
 */
package com.megvii.alibaba.door.presenter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.hwit.HwitManager;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.remote.request.EventUploadRequestBody;
import com.megvii.alibaba.door.shadows.ShadowFacePassNative;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline mode (sp_koala_mode 1): subjects, faces and access rules synced from the management
 * server; the engine recognises the face on the device and the access rules decide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognizeOfflineTest {

    /**
     * The three frames share centre (640, 480) and side 400 and differ only in shading kind (0
     * radial, 1 horizontal bands, 2 vertical bands), so the engine sees three different people.
     * STRANGER never gets a feature on the server.
     */
    static final byte[] ALICE = FaceRig.frame(640, 480, 400, 0);
    static final byte[] BOB = FaceRig.frame(640, 480, 400, 1);
    static final byte[] STRANGER = FaceRig.frame(640, 480, 400, 2);

    /**
     * JUnit builds a new test instance, and with it a new rule, for each test, so no app state
     * carries over between tests.
     */
    @Rule
    public final AppRun run = new AppRun().loggedIn().ranThisBuildBefore().cameraPreview();
    Activity door;

    @Before
    public void setUp() throws Exception {
        // Gson's Object mapping turns the JSON into plain maps and lists, which become the access
        // rules the stub holds.
        KoalaServer koala = Servers.koala;
        // group 10 may pass at any time; group 20 only on days its calendar (every day) does not list
        koala.access = Servers.GSON.fromJson("{\"access_calendar\":{\"3\":{\"date_range\":[[0,0,0]]}},"
                + "\"access_schedule\":{\"5\":{\"time_range\":[]}},\"subject_group_setting\":{"
                + "\"10\":[{\"calendar_ids\":[],\"schedule_ids\":[-1]}],"
                + "\"20\":[{\"calendar_ids\":[3],\"schedule_ids\":[-1]}]}}", Object.class);
        // Alice (id 1, group 10) is stored under the token tok-alice with the feature of ALICE, so
        // showing ALICE later gives a feature that is on the server.
        koala.putSubject(subject("{\"id\":1,\"name\":\"Alice\",\"groups\":[\"10\"]}"),
                Collections.singletonMap("tok-alice", feature(ALICE)));
        koala.putSubject(subject("{\"id\":2,\"name\":\"Bob\",\"groups\":[\"20\"]}"),
                Collections.singletonMap("tok-bob", feature(BOB)));
        // The subjects are on the server and the engine is running before the recognition screen
        // is launched.
        FaceRig.licensedEngine();
        door = run.launchToRecognition();
    }

    static Subject subject(String json) {
        return Servers.GSON.fromJson(json, Subject.class);
    }

    /**
     * Only the luminance plane, the first W * H bytes (1280 * 960) of the NV21 frame, goes to the
     * feature calculation, the same plane the engine reads from the camera.
     */
    static byte[] feature(byte[] frame) {
        return ShadowFacePassNative.featureOf(FaceRig.luma(frame), FaceRig.W, FaceRig.H);
    }

    /**
     * Keeps showing the face for up to 20000 ms. The card texts are joined with '|', so contains
     * also matches when the card shows other texts around the wanted one.
     */
    boolean shows(byte[] face, String card) throws Exception {
        return FaceRig.showUntil(run, door, face, 20000, () -> FaceRig.card(door).contains(card));
    }

    /** The command manager's recognition player was started (playing, or played to the end). */
    boolean tonePlayed() {
        // The player is read from a private field. A reflection failure is turned into an
        // unchecked exception so the test fails at once instead of reading as "not played". A null
        // player gives a null state and so false.
        try {
            Object player = AppRun.field(com.megvii.alibaba.door.data.manager.CommandManager.class, "mRecognizeMediaPlayer")
                    .get(com.megvii.alibaba.door.core.DoorApplication.getAppComponent().commandManager());
            ShadowMediaPlayer.State state = player == null ? null : shadowOf((android.media.MediaPlayer) player).getState();
            return state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean uploaded(long subjectId) {
        return uploadedSince(subjectId, 0);
    }

    /** A record of the subject taken at or after the time (seconds) reached the server. */
    boolean uploadedSince(long subjectId, long seconds) {
        // The loop holds the events list's own monitor, the same lock as any writer that
        // synchronizes on it.
        synchronized (Servers.koala.events) {
            for (EventUploadRequestBody e : Servers.koala.events) {
                // Timestamps are whole seconds; uploaded(id) passes 0, so any record of the
                // subject counts.
                if (e.getSubject_id() == subjectId && e.getTimestamp() >= seconds) return true;
            }
        }
        return false;
    }

    @Test
    public void syncedPersonWithAccessOpensTheDoorAndTheRecordIsUploaded() throws Exception {
        // The number of writes to output 5 so far; later checks only look at writes after this
        // index.
        int relayBefore = HwitManager.getIOWrites(5).size();
        assertTrue(FaceRig.card(door), shows(ALICE, "Welcome, Alice"));
        assertTrue("open-door tone", FaceRig.showUntil(run, door, ALICE, 5000, this::tonePlayed));
        assertTrue("record uploaded", FaceRig.showUntil(run, door, ALICE, 5000, () -> uploaded(1)));
        assertTrue("relay pulse", FaceRig.showUntil(run, door, ALICE, 5000, () -> AppRun.relayPulsedSince(relayBefore)));
        // she leaves and passes again (a second open-door tone): again one pulse, released
        assertTrue("face gone", FaceRig.showUntil(run, door, FaceRig.empty(), 5000, () -> FaceRig.card(door).isEmpty()));
        // 3000 ms with no face pass before the write count is taken again for the second pass.
        run.run(3000);
        int again = HwitManager.getIOWrites(5).size();
        assertTrue(FaceRig.card(door), shows(ALICE, "Welcome, Alice"));
        assertTrue("second pulse", FaceRig.showUntil(run, door, FaceRig.empty(), 5000, () -> AppRun.relayPulsedSince(again)));
        run.run(2000);
        java.util.List<Integer> io5 = HwitManager.getIOWrites(5);
        // Each pass must write exactly 1 then 0: two passes give [1, 0, 1, 0]. An extra pulse, or
        // a relay left at 1, gives a different list.
        assertEquals("one pulse a pass", java.util.Arrays.asList(1, 0, 1, 0), io5.subList(relayBefore, io5.size()));
        assertTrue(run.crashes.toString(), run.crashes.isEmpty());
    }

    @Test
    public void refusedFacesShowWhyAndTheDoorStaysShut() throws Exception {
        // Alice's welcome first shows the sync has finished, so Bob's refusal below comes from the
        // access rules and not from missing data.
        assertTrue("synced", shows(ALICE, "Welcome, Alice"));
        run.run(3000);
        int relayBefore = HwitManager.getIOWrites(5).size();
        // Bob is in group 20, whose calendar 3 lists every day, so he is recognised but refused.
        assertTrue("calendar holiday " + FaceRig.card(door), shows(BOB, "Door not opened"));
        assertTrue("refusal recorded", FaceRig.showUntil(run, door, BOB, 5000, () -> uploaded(2)));
        assertTrue("unknown face " + FaceRig.card(door), shows(STRANGER, "Not recognised"));
        // Neither refusal wrote to the relay output.
        assertEquals(relayBefore, HwitManager.getIOWrites(5).size());
    }

    @Test
    public void withoutNetworkTheRecordIsQueuedAndSentLater() throws Exception {
        assertTrue("synced", shows(ALICE, "Welcome, Alice"));
        // Alice leaves first, so the next welcome is a new pass that makes a new record.
        assertTrue("face gone", FaceRig.showUntil(run, door, FaceRig.empty(), 5000, () -> FaceRig.card(door).isEmpty()));
        run.run(3000);
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The saved NetworkInfo is put back later to bring the device online again.
        shadowOf(cm).setActiveNetworkInfo(null);
        // the server keeps whole seconds: records from the next second on are the offline ones
        long offlineSince = System.currentTimeMillis() / 1000 + 1;
        // Sleeps up to the next whole second: at 1000400 ms, offlineSince is 1000 + 1 = 1001 and
        // the sleep is 1001000 - 1000400 = 600 ms.
        Thread.sleep(offlineSince * 1000 - System.currentTimeMillis());
        assertTrue(FaceRig.card(door), shows(ALICE, "Welcome, Alice"));
        run.run(2000);
        // 2000 ms after the pass, no record from offlineSince on may have reached the server.
        assertFalse("not sent while offline", uploadedSince(1, offlineSince));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Empty frames keep the loop running for up to 90 s while the queued record is sent.
        assertTrue("sent once online", FaceRig.showUntil(run, door, FaceRig.empty(), 90000,
                () -> uploadedSince(1, offlineSince)));
    }
}
