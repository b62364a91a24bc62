/*
 * Drives the subject sync against the server's subject list and checks what the app stores:
 * subjects, face-token-to-subject mappings, the door's open hours and the data version in
 * preferences. The first test adds two subjects, then edits one and deletes the other. It then
 * checks that, once caught up, the app keeps polling with its latest version and keeps its data.
 * The second test makes the server stop knowing the pad and checks that the device is wiped,
 * logged out and sent to the settings screen.
 */
package com.megvii.alibaba.door.data.manager;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.bean.FaceTokenSubjectMapping;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.local.db.FaceTokenSubjectMappingDao;
import com.megvii.alibaba.door.data.local.db.SubjectDao;
import com.megvii.alibaba.door.ui.activity.SettingActivity;
import com.megvii.alibaba.stub.KoalaServer;
import com.megvii.alibaba.stub.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Subject sync (sync/pad) as AccountDataManager runs it on the recognition screen, offline mode. */
@RunWith(RobolectricTestRunner.class)
public class SubjectSyncJobTest {

    @Rule
    public final AppRun run = new AppRun().loggedIn().ranThisBuildBefore().cameraPreview();

    /**
     * Builds the subject from JSON through Gson, so its fields are filled as a server response
     * would fill them. Name and group are pasted in unescaped, so they must not contain quotes.
     */
    private static Subject subject(long id, String name, String group) {
        return Servers.GSON.fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\",\"groups\":[\"" + group + "\"]}",
                Subject.class);
    }

    /**
     * Each face's bytes are just its token's text, which keeps the faces distinct; the TreeMap
     * keeps the tokens in sorted order.
     */
    private static Map<String, byte[]> faces(String... tokens) {
        Map<String, byte[]> m = new TreeMap<>();
        for (String t : tokens) m.put(t, t.getBytes());
        return m;
    }

    /** face token -> subject id, as the app keeps them. */
    private static Map<String, Long> mappings() {
        FaceTokenSubjectMappingDao dao = DataBaseManager.getInstance(AppRun.app()).getFaceTokenSubjectMappingDao();
        Map<String, Long> m = new TreeMap<>();
        for (FaceTokenSubjectMapping f : dao.loadAll()) m.put(f.getFaceToken(), f.getSubjectId());
        return m;
    }

    /**
     * 0 means no sync has completed yet, which is what the waits below compare against.
     */
    private static int version() {
        return AppRun.prefs().getIntValue("subject_data_version", 0);
    }

    @Test
    public void addsModifiesAndDeletesSubjectsThenWaitsOn304() {
        KoalaServer koala = Servers.koala;
        koala.putSubject(subject(1, "Ann", "7"), faces("ft-a1"));
        koala.putSubject(subject(2, "Bob", "8"), faces("ft-b1", "ft-b2"));
        // Each pair is hour then minute: opening at 7:30 and closing at 19:05, read back below as
        // open hour 7 and close minute 5.
        koala.editDoor(d -> d.setDoorRange(Arrays.asList(Arrays.asList(7, 30), Arrays.asList(19, 5))));
        run.launchToRecognition();
        SubjectDao subjects = DataBaseManager.getInstance(AppRun.app()).getSubjectDao();

        // data_version is saved last, after the subjects and the door schedule.
        run.await("first sync", 10000, () -> version() > 0);
        int first = version();
        Subject ann = subjects.load(1L);
        assertEquals("Ann", ann.getName());
        assertEquals("7", ann.getSubjectGroup());
        Map<String, Long> m = mappings();
        assertEquals(Long.valueOf(1), m.get("ft-a1"));
        // Bob's second face is mapped too, so a subject with two faces gets more than its first
        // token.
        assertEquals(Long.valueOf(2), m.get("ft-b2"));
        assertEquals(7, AppRun.prefs().getIntValue("open_door_start_time_hour"));
        assertEquals(5, AppRun.prefs().getIntValue("close_door_start_time_minute"));

        koala.putSubject(subject(1, "Ann Lee", "9"), faces("ft-a2"));
        koala.deleteSubject(2);
        run.await("second sync", 10000, () -> version() > first);
        ann = subjects.load(1L);
        assertEquals("Ann Lee", ann.getName());
        assertEquals("9", ann.getSubjectGroup());
        // The whole map is compared, so ft-a1 and both of Bob's tokens must be gone, not just
        // ft-a2 present.
        assertEquals(Collections.singletonMap("ft-a2", 1L), mappings());

        // Caught up: the server answers 304, the app keeps its data and asks again 5 s later.
        run.run(1000);
        int before = koala.sent("/sync/pad").size();
        // With a 5 s wait after each 304, two or three polls fit into 12 s depending on where the
        // cycle stood, which is the range allowed below.
        run.run(12000);
        int version = version();
        List<Servers.Req> sent = koala.sent("/sync/pad");
        assertTrue("polls in 12 s: " + (sent.size() - before), sent.size() - before >= 2 && sent.size() - before <= 3);
        // The last poll must send the version stored in preferences, so answering 304 left that
        // version unchanged.
        assertEquals(String.valueOf(version), sent.get(sent.size() - 1).param("data_version"));
        assertEquals(1, subjects.count());
        assertTrue(version > first);
    }

    /** -2008 (the server no longer knows the pad) resets the device: data wiped, logged out, login page. */
    @Test
    public void unboundPadResetsTheDevice() {
        KoalaServer.Pad pad = AppRun.pad();
        Servers.koala.putSubject(subject(1, "Ann", "7"), faces("ft-a1"));
        run.launchToRecognition();
        SubjectDao subjects = DataBaseManager.getInstance(AppRun.app()).getSubjectDao();
        run.await("first sync", 10000, () -> subjects.count() == 1);

        // Clearing bound makes the server answer the sync with -2008.
        pad.bound = false;
        run.await("reset", 15000, () -> run.top() instanceof SettingActivity);
        assertEquals(0, subjects.count());
        assertEquals(0, mappings().size());
        assertNull(AppRun.prefs().getStringValue("account"));
        // Exactly one logout request is expected during the reset.
        assertEquals(1, Servers.koala.sent("/pad/logout").size());
    }
}
