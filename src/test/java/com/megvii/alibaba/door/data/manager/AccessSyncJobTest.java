package com.megvii.alibaba.door.data.manager;

import android.os.Environment;

import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.stub.Servers;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Access-rule sync (sync/access) by LocalOfflineManager, as the recognition's door check uses it. */
@RunWith(RobolectricTestRunner.class)
public class AccessSyncJobTest {

    @Rule
    public final AppRun run = new AppRun().loggedIn().ranThisBuildBefore().cameraPreview();

    private static final String RULES = "{"
            // calendar 1 matches every day (0 = any), so it denies
            + "\"access_calendar\":{\"1\":{\"date_range\":[[0,0,0]]}},"
            // schedule 1: all day, every day, this century
            + "\"access_schedule\":{\"1\":{\"start_time\":\"2000-01-01\",\"end_time\":\"2099-12-31\",\"time_range\":"
            + "[[[0,86400]],[[0,86400]],[[0,86400]],[[0,86400]],[[0,86400]],[[0,86400]],[[0,86400]]]}},"
            + "\"subject_group_setting\":{"
            + "\"7\":[{\"calendar_ids\":[],\"schedule_ids\":[1],\"screen_group_ids\":[]}],"
            + "\"8\":[{\"calendar_ids\":[1],\"schedule_ids\":[1],\"screen_group_ids\":[]}]}}";

    /** What the door check decides for the person whose face token was recognised (0 opens, 400 refuses). */
    private static int doorCheck(String faceToken) {
        Subject s = DataBaseManager.getInstance(AppRun.app()).getSubjectByFaceToken(faceToken);
        return s == null ? -1 : DoorApplication.getAppComponent().faceDataManager().checkCanOpenDoor(s);
    }

    private static String read(File f) {
        try {
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Group 7's calendar ids in the cached JSON ("" while the file is being written). */
    private static String calendarsOfGroup7(String json) {
        try {
            return new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("subject_group_setting")
                    .getAsJsonArray("7").get(0).getAsJsonObject().get("calendar_ids").toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Test
    public void rulesAreAppliedCachedAndFollowServerChanges() {
        Servers.koala.putSubject(Servers.GSON.fromJson("{\"id\":1,\"name\":\"Ann\",\"groups\":[\"7\"]}", Subject.class),
                Collections.singletonMap("ft-a", new byte[]{1}));
        Servers.koala.putSubject(Servers.GSON.fromJson("{\"id\":2,\"name\":\"Bob\",\"groups\":[\"8\"]}", Subject.class),
                Collections.singletonMap("ft-b", new byte[]{2}));
        Servers.koala.access = Servers.GSON.fromJson(RULES, Object.class);
        run.launchToRecognition();

        File cache = new File(AppRun.app().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "AccessPermission.json");
        // Applied first, then cached.
        run.await("rules applied and cached", 10000, () -> doorCheck("ft-a") == 0 && read(cache).contains("date_range"));
        assertEquals(400, doorCheck("ft-b"));

        // The server takes group 7's rights away: within the next 5 s sync Ann is refused too.
        Servers.koala.access = Servers.GSON.fromJson(RULES.replace("\"7\":[{\"calendar_ids\":[],", "\"7\":[{\"calendar_ids\":[1],"), Object.class);
        run.await("new rules applied and cached", 7000,
                () -> doorCheck("ft-a") == 400 && "[1]".equals(calendarsOfGroup7(read(cache))));
    }
}
