/*
 * Checks AccessCheckHelper.checkAccess against rule sets that are built from JSON fragments and
 * parsed as the app parses sync/access. It also checks FaceDataManager.checkCanOpenDoor for the
 * cases it settles before any group rules. Each case builds a fresh helper through rules(), which
 * joins the given calendars and group settings with three fixed schedules, and builds a subject
 * through inGroups(). today() lets a calendar name the current date, so the results do not depend
 * on when the tests run. tearDown resets the app after each test.
 */
package com.megvii.alibaba.door.data.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.core.DoorApplication;
import com.megvii.alibaba.door.core.GlobalVariable;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.manager.FaceDataManager;
import com.megvii.alibaba.door.data.remote.response.AccessPermissionResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The offline access rules: subject groups, calendars (days that deny), schedules (times that allow). */
@RunWith(RobolectricTestRunner.class)
public class AccessCheckHelperTest {

    /** As KoalaRetrofitHelper reads sync/access. */
    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
    /**
     * Seven day entries, each a single range from second 0 to 86399, which covers the whole day.
     */
    static final String ALL_WEEK = "[[[0,86399]],[[0,86399]],[[0,86399]],[[0,86399]],[[0,86399]],[[0,86399]],[[0,86399]]]";
    /** Schedules: 1 = every day all day in a window around now, 2 = a window long past, 3 = no time on any day. */
    static final String SCHEDULES = "\"access_schedule\":{"
            + "\"1\":{\"start_time\":\"2000-01-01\",\"end_time\":\"2999-12-31\",\"time_range\":" + ALL_WEEK + "},"
            + "\"2\":{\"start_time\":\"2000-01-01\",\"end_time\":\"2000-01-02\",\"time_range\":" + ALL_WEEK + "},"
            + "\"3\":{\"start_time\":\"2000-01-01\",\"end_time\":\"2999-12-31\",\"time_range\":[[],[],[],[],[],[],[]]}}";

    @After
    public void tearDown() {
        AppRun.reset();
    }

    /**
     * Empty fragments give empty access_calendar or subject_group_setting objects; the schedules
     * are always the three in SCHEDULES.
     */
    static AccessCheckHelper rules(String calendars, String groupSettings) {
        AccessCheckHelper helper = new AccessCheckHelper();
        helper.setAccessData(GSON.fromJson("{\"access_calendar\":{" + calendars + "}," + SCHEDULES
                + ",\"subject_group_setting\":{" + groupSettings + "}}", AccessPermissionResponse.class));
        return helper;
    }

    /**
     * An empty argument list gives "groups":[], which is the no-groups case below.
     */
    static Subject inGroups(String... groups) {
        return GSON.fromJson("{\"id\":5,\"name\":\"Eve\",\"groups\":" + GSON.toJson(groups) + "}", Subject.class);
    }

    static String today() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added: March (MONTH 2) is written as 3, matching
        // the [year,month,day] triples of date_range.
        return "[" + c.get(Calendar.YEAR) + "," + (c.get(Calendar.MONTH) + 1) + "," + c.get(Calendar.DATE) + "]";
    }

    @Test
    public void groupsDecideWhichRulesApply() {
        // Group 10 has one item that allows access through schedule 1, which is valid all day,
        // every day.
        String open = "\"10\":[{\"schedule_ids\":[1]}]";
        assertTrue(rules("", open).checkAccess(inGroups("10")));
        assertTrue("one configured group is enough", rules("", open).checkAccess(inGroups("99", "10")));
        assertFalse("group without rules", rules("", open).checkAccess(inGroups("99")));
        assertFalse("no groups", rules("", open).checkAccess(inGroups()));
        // With no group settings, or with no access data set at all, checkAccess returns false
        // rather than failing.
        assertFalse("no group settings", rules("", "").checkAccess(inGroups("10")));
        assertFalse("no access data", new AccessCheckHelper().checkAccess(inGroups("10")));
    }

    @Test
    public void calendarDaysDenyTheirItem() {
        String item = "\"10\":[{\"calendar_ids\":[7],\"schedule_ids\":[1]}]";
        // An item whose calendar lists today is denied, a zero field matches any value so [0,0,0]
        // denies every day, and a calendar id absent from access_calendar denies nothing.
        assertFalse("today listed", rules("\"7\":{\"date_range\":[" + today() + "]}", item).checkAccess(inGroups("10")));
        assertFalse("every day (zero fields)", rules("\"7\":{\"date_range\":[[0,0,0]]}", item).checkAccess(inGroups("10")));
        assertTrue("another day", rules("\"7\":{\"date_range\":[[2001,2,3]]}", item).checkAccess(inGroups("10")));
        assertTrue("unknown calendar id", rules("\"8\":{\"date_range\":[[0,0,0]]}", item).checkAccess(inGroups("10")));
        // Two items for the same group: the first is denied by calendar 7, the second has no
        // calendar and grants, so one passing item is enough.
        assertTrue("a later item without the holiday passes", rules("\"7\":{\"date_range\":[[0,0,0]]}",
                "\"10\":[{\"calendar_ids\":[7],\"schedule_ids\":[1]},{\"schedule_ids\":[1]}]").checkAccess(inGroups("10")));
    }

    @Test
    public void schedulesAllowOnlyTheirTimes() {
        // Schedule id -1 needs no entry in access_schedule, and an empty list denies. In [9,2,1],
        // id 9 is unknown and 2 is outside its date window, yet 1 alone grants.
        assertTrue("-1 allows any time", rules("", "\"10\":[{\"schedule_ids\":[-1]}]").checkAccess(inGroups("10")));
        assertFalse("no schedule", rules("", "\"10\":[{\"schedule_ids\":[]}]").checkAccess(inGroups("10")));
        assertFalse("date window past", rules("", "\"10\":[{\"schedule_ids\":[2]}]").checkAccess(inGroups("10")));
        assertFalse("no time today", rules("", "\"10\":[{\"schedule_ids\":[3]}]").checkAccess(inGroups("10")));
        assertTrue("any listed schedule", rules("", "\"10\":[{\"schedule_ids\":[9,2,1]}]").checkAccess(inGroups("10")));
    }

    /** What FaceDataManager decides before the group rules: unknown faces, the yellow list, visitors' hours. */
    @Test
    public void strangersYellowListAndVisitorsAreDecidedFirst() {
        FaceDataManager faces = DoorApplication.getAppComponent().faceDataManager();
        // Seconds, the unit in which the visitor's start_time and end_time are given below.
        long now = System.currentTimeMillis() / 1000;
        // A null subject and a subject with id -1 both give 101.
        assertEquals(101, faces.checkCanOpenDoor(null));
        assertEquals(101, faces.checkCanOpenDoor(GSON.fromJson("{\"id\":-1,\"name\":\"X\"}", Subject.class)));
        // The yellow-list warning is global controller state, so it is switched off again right
        // after its case.
        GlobalVariable.sOpenDoorController.updateOpenYellowListWarn(true);
        assertEquals(-2009, faces.checkCanOpenDoor(GSON.fromJson("{\"id\":6,\"subject_type\":3}", Subject.class)));
        GlobalVariable.sOpenDoorController.updateOpenYellowListWarn(false);
        // With the warning off, a subject_type 3 subject goes on to the group rules, and with no
        // rules here group 10 is refused with 400.
        assertEquals("yellow list without warning: group rules (none here)", 400,
                faces.checkCanOpenDoor(GSON.fromJson("{\"id\":6,\"subject_type\":3,\"groups\":[\"10\"]}", Subject.class)));
        // A visitor whose window started two hours back and ended one hour back is refused with
        // 400.
        assertEquals("visitor after hours", 400, faces.checkCanOpenDoor(GSON.fromJson(
                "{\"id\":7,\"subject_type\":1,\"start_time\":" + (now - 7200) + ",\"end_time\":" + (now - 3600) + "}", Subject.class)));
    }
}
