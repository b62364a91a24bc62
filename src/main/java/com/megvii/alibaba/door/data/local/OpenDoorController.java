/*
 * Keeps an in-memory copy of the door settings (open and close times, per-day flags, upload and
 * warning switches, allowed subject ids and two data versions) and mirrors every update into
 * shared preferences through its own SharePreferenceHelper. initData must run before the getters
 * and checks return stored values. Until then the times stay at -1, the flags are false and the id
 * list is null. Each update method sets the field first and then commits the same value, so a
 * later initData reads it back unchanged. todayDoorCanOpen and currentTimeCanOpen combine the
 * current clock with these fields to decide whether the door may open now.
 */
package com.megvii.alibaba.door.data.local;

import android.text.TextUtils;

import com.megvii.alibaba.door.core.DoorApplication;

import java.util.Calendar;
import java.util.List;


public class OpenDoorController {
    /**
     * In the four time fields, -1 marks "not yet set"; isSyncTimeSuccess and the defaults in
     * initData rely on that marker.
     */
    private int openDoorHour = -1;
    private int openDoorMinute = -1;
    private int closeDoorHour = -1;
    private int closeDoorMinute = -1;
    private boolean isUploadStranger;
    private boolean isUploadNotDetermined;
    private boolean isOpenYellowListWarn;
    private boolean isAllowAllSubjects;
    private boolean isAllowVisitors;
    /**
     * Holds one character per day of the year, where '1' lets the door open that day; it is set
     * through updateDoorDays.
     */
    private String doorDate;
    /**
     * Null until initData runs and a list read from storage after it; updateAllowSubjectIds keeps
     * the caller's list object itself.
     */
    private List<Long> allowSubjectIds;
    private int featureVersion;
    private int subjectDataVersion;

    private SharePreferenceHelper mSharedPreference;

    public OpenDoorController() {
        // Every helper opens the same named preference file, so values written through this
        // separate instance are also seen by loadGlobalVariable.
        mSharedPreference = new SharePreferenceHelper(DoorApplication.getInstance());
    }

    /**
     * Reloads from storage and replaces the in-memory values. featureVersion and
     * subjectDataVersion read back as 0 when nothing was stored.
     */
    public void initData() {
        // When a key is missing, the -1 default keeps the not-set marker, matching the field
        // initialisers.
        openDoorHour = mSharedPreference.getIntValue(SharePreferenceHelper.OPEN_DOOR_START_TIME_HOUR, -1);
        openDoorMinute = mSharedPreference.getIntValue(SharePreferenceHelper.OPEN_DOOR_START_TIME_MINUTE, -1);
        closeDoorHour = mSharedPreference.getIntValue(SharePreferenceHelper.CLOSE_DOOR_START_TIME_HOUR, -1);
        closeDoorMinute = mSharedPreference.getIntValue(SharePreferenceHelper.CLOSE_DOOR_START_TIME_MINUTE, -1);
        isUploadStranger = mSharedPreference.getBoolValue(SharePreferenceHelper.UPLOAD_STRANGER);
        isUploadNotDetermined = mSharedPreference.getBoolValue(SharePreferenceHelper.UPLOAD_NOT_DETERMINED);
        isOpenYellowListWarn = mSharedPreference.getBoolValue(SharePreferenceHelper.OPEN_YELLOW_LIST_WARN);
        isAllowAllSubjects = mSharedPreference.getBoolValue(SharePreferenceHelper.ALLOW_ALL_SUBJECTS);
        isAllowVisitors = mSharedPreference.getBoolValue(SharePreferenceHelper.ALLOW_ALL_VISITOR);
        // getLongListValue returns a new list, empty when no count was stored, so this field is
        // non-null after initData.
        allowSubjectIds = mSharedPreference.getLongListValue(SharePreferenceHelper.ALLOWED_SUBJECT_IDS);
        doorDate = mSharedPreference.getStringValue(SharePreferenceHelper.OPEN_DOOR_DATE);
        featureVersion = mSharedPreference.getIntValue(SharePreferenceHelper.GROUP_FEATURE_VERSION, 0);
        subjectDataVersion = mSharedPreference.getIntValue(SharePreferenceHelper.SUBJECT_DATA_VERSION, 0);
    }

    /**
     * The four time setters each commit on their own, so a caller that changes the whole schedule
     * makes four writes, and isSyncTimeSuccess turns true after the first one.
     */
    public void updateOpenDoorHour(int openDoorHour) {
        this.openDoorHour = openDoorHour;
        mSharedPreference.setIntValue(SharePreferenceHelper.OPEN_DOOR_START_TIME_HOUR, openDoorHour);
    }

    public void updateOpenDoorMinute(int openDoorMinute) {
        this.openDoorMinute = openDoorMinute;
        mSharedPreference.setIntValue(SharePreferenceHelper.OPEN_DOOR_START_TIME_MINUTE, openDoorMinute);
    }

    public void updateCloseDoorHour(int closeDoorHour) {
        this.closeDoorHour = closeDoorHour;
        mSharedPreference.setIntValue(SharePreferenceHelper.CLOSE_DOOR_START_TIME_HOUR, closeDoorHour);
    }

    public void updateCloseDoorMinute(int closeDoorMinute) {
        this.closeDoorMinute = closeDoorMinute;
        mSharedPreference.setIntValue(SharePreferenceHelper.CLOSE_DOOR_START_TIME_MINUTE, closeDoorMinute);
    }

    public void updateUploadStranger(boolean isUploadStranger) {
        this.isUploadStranger = isUploadStranger;
        mSharedPreference.setBoolValue(SharePreferenceHelper.UPLOAD_STRANGER, isUploadStranger);
    }

    public void updateUploadNotDetermined(boolean isUploadNotDetermined) {
        this.isUploadNotDetermined = isUploadNotDetermined;
        mSharedPreference.setBoolValue(SharePreferenceHelper.UPLOAD_NOT_DETERMINED, isUploadNotDetermined);
    }

    public void updateOpenYellowListWarn(boolean isOpenYellowListWarn) {
        this.isOpenYellowListWarn = isOpenYellowListWarn;
        mSharedPreference.setBoolValue(SharePreferenceHelper.OPEN_YELLOW_LIST_WARN, isOpenYellowListWarn);
    }

    public void updateIsAllowAllSubjects(boolean isAllowAllSubjects) {
        this.isAllowAllSubjects = isAllowAllSubjects;
        mSharedPreference.setBoolValue(SharePreferenceHelper.ALLOW_ALL_SUBJECTS, isAllowAllSubjects);
    }

    public void updateIsAllowAllVisitors(boolean isAllowAllVisitors) {
        this.isAllowVisitors = isAllowAllVisitors;
        mSharedPreference.setBoolValue(SharePreferenceHelper.ALLOW_ALL_VISITOR, isAllowAllVisitors);
    }

    /**
     * Passing null fails inside setLongListValue when it reads the size, after the field has
     * already been set. Shrinking the list leaves old higher-index entries in storage, but reads
     * stop at the new count.
     */
    public void updateAllowSubjectIds(List<Long> allowSubjectIds) {
        this.allowSubjectIds = allowSubjectIds;
        mSharedPreference.setLongListValue(SharePreferenceHelper.ALLOWED_SUBJECT_IDS, allowSubjectIds);
    }

    public void updateDoorDays(String doorDays) {
        this.doorDate = doorDays;
        mSharedPreference.setStringValue(SharePreferenceHelper.OPEN_DOOR_DATE, doorDays);
    }
    /**
     * After clearAccount or clearFacePassData remove this key, initData reads the version back as
     * 0.
     */
    public void updateFeatureVersion(int featureVersion){
        this.featureVersion = featureVersion;
        mSharedPreference.setIntValue(SharePreferenceHelper.GROUP_FEATURE_VERSION,featureVersion);

    }
    public void updateSubjectDataVersion(int subjectDataVersion){
        this.subjectDataVersion = subjectDataVersion;
        mSharedPreference.setIntValue(SharePreferenceHelper.SUBJECT_DATA_VERSION,subjectDataVersion);

    }

    public String getDoorDate() {
        return doorDate;
    }

    public int getOpenDoorHour() {
        return openDoorHour;
    }

    public int getOpenDoorMinute() {
        return openDoorMinute;
    }

    public int getCloseDoorHour() {
        return closeDoorHour;
    }

    public int getCloseDoorMinute() {
        return closeDoorMinute;
    }

    public boolean isUploadStranger() {
        return isUploadStranger;
    }

    public boolean isUploadNotDetermined() {
        return isUploadNotDetermined;
    }

    public boolean isOpenYellowListWarn() {
        return isOpenYellowListWarn;
    }

    public boolean isAllowAllSubjects() {
        return isAllowAllSubjects;
    }

    public boolean isAllowVisitors() {
        return isAllowVisitors;
    }

    public List<Long> getAllowSubjectIds() {
        return allowSubjectIds;
    }

    public int getFeatureVersion() {
        return featureVersion;
    }

    public int getSubjectDataVersion() {
        return subjectDataVersion;
    }

    public SharePreferenceHelper getmSharedPreference() {
        return mSharedPreference;
    }

    public boolean todayDoorCanOpen() {
        // With no day flags stored (null or empty), the door stays closed on every day.
        if (TextUtils.isEmpty(doorDate)) {
            return false;
        }
        // doorDate holds one '0'/'1' flag per day of the year
        Calendar ca = Calendar.getInstance();
        // Calendar day-of-year starts at 1, so subtracting 1 gives a 0-based index: 1 January
        // reads charAt(0), and day 366 of a leap year reads index 365.
        int weekday = ca.get(Calendar.DAY_OF_YEAR) - 1;
        // A string shorter than the index, such as 365 characters on day 366, denies opening
        // instead of throwing.
        if (weekday < 0 || weekday >= doorDate.length()) {
            return false;
        }
        return doorDate.charAt(weekday) == '1';
    }

    /**
     * The open window starts just after openDoorHour:openDoorMinute and runs through
     * closeDoorHour:closeDoorMinute inclusive, in local time. With open 8:30 and close 18:00, 8:30
     * gives false, 8:31 true, 18:00 true and 18:01 false.
     */
    public boolean currentTimeCanOpen() {
        boolean result = true;
        Calendar ca = Calendar.getInstance();
        int curHour = ca.get(Calendar.HOUR_OF_DAY);
        int curMinute = ca.get(Calendar.MINUTE);
        // With the -1 defaults every hour is greater than closeDoorHour, so the result is false
        // until times are set. An open hour later than the close hour, such as 22 to 6, also fails
        // one of these tests at every hour.
        if (curHour < openDoorHour || curHour > closeDoorHour) {
            result = false;
        } else {
            // Only the two boundary hours need a minute check; every hour strictly between them
            // passes.
            if ((curHour == openDoorHour && curMinute <= openDoorMinute) ||
                    (curHour == closeDoorHour && curMinute > closeDoorMinute)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns true once any one of the four times differs from -1, so a partly stored schedule
     * already counts as synced.
     */
    public boolean isSyncTimeSuccess() {
        if (openDoorHour != -1 || openDoorMinute != -1 || closeDoorMinute != -1 || closeDoorHour != -1) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Leaves out the subject id list and both version numbers.
        return "OpenDoorController{" +
                "openDoorHour=" + openDoorHour +
                ", openDoorMinute=" + openDoorMinute +
                ", closeDoorHour=" + closeDoorHour +
                ", closeDoorMinute=" + closeDoorMinute +
                ", isUploadStranger=" + isUploadStranger +
                ", isUploadNotDetermined=" + isUploadNotDetermined +
                ", isOpenYellowListWarn=" + isOpenYellowListWarn +
                ", isAllowAllSubjects=" + isAllowAllSubjects +
                ", isAllowVisitors=" + isAllowVisitors +
                ", doorDate='" + doorDate + '\'' +
                '}';
    }
}
