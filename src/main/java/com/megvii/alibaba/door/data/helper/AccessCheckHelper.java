/*
 * Decides whether a subject may pass a door right now, using the permission data given to
 * setAccessData. checkAccess first records the current date, weekday index and seconds since local
 * midnight in fields. It then walks the subject's groups and each group's setting items. An item
 * grants access when checkAccessCalendar finds no calendar date matching today and
 * checkAccessSchedule finds a schedule whose date span, weekday and time-of-day range all contain
 * now. The public check methods read those fields and mAccessData, so they depend on setAccessData
 * and checkAccess having run first.
 */
package com.megvii.alibaba.door.data.helper;

import android.util.Log;

import com.megvii.alibaba.door.core.AbstractFaceConfig;
import com.megvii.alibaba.door.data.bean.AccessCalendar;
import com.megvii.alibaba.door.data.bean.AccessSchedule;
import com.megvii.alibaba.door.data.bean.AccessSubjectGroupSetting;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.remote.response.AccessPermissionResponse;
import com.megvii.alibaba.door.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AccessCheckHelper {

    private static final String TAG = "TAG_CHECK_ACCESS_Helper";

    /**
     * Rules consulted by every check; while it is null, checkAccess denies every subject.
     */
    private AccessPermissionResponse mAccessData;

    /**
     * Day-only pattern in the default time zone; formatting the current time and parsing it back
     * yields today's local midnight, from which mOverTimes is measured.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Instant captured at the start of each checkAccess call; checkAccessScheduleItem compares it
     * with each schedule's start and end dates.
     */
    private Date mCurrentDate;
    /**
     * Replaced with a fresh instance on each checkAccess call, so the year, month, day and weekday
     * fields below all come from that moment.
     */
    private Calendar mCurrentCalendar = Calendar.getInstance();
    //本周是一周的第几天
    private int mCurrentWeekIndexOfAccessRule;
    //获取当前是哪一年
    private int mCurrentYear;
    //获取当前是哪一月，月份从0开始，所以需要+1
    private int mCurrentMonth;
    //获取当前是这个月的哪一天
    private int mCurrentDay;
    //今天已经过去了多少秒
    private long mOverTimes;

    /**
     * Replaces the rule set used by later checks; the next checkAccess call also recomputes the
     * time fields, so nothing else needs resetting.
     */
    public void setAccessData(AccessPermissionResponse accessData) {
        this.mAccessData = accessData;
    }

    /**
     * Grants access on the first setting item that passes both the calendar and schedule checks,
     * scanning groups in the subject's order and items in list order. Returns false when the
     * subject has no groups, no rules are loaded, the group-setting map is empty, or no item
     * passes.
     */
    public boolean checkAccess(Subject subject) {
        String[] subjectGroups = subject.getSubjectGroupOfStringList();
        if (subjectGroups == null || subjectGroups.length == 0) {
            LogUtils.d(TAG, "subject group is 0,subject id =  " + subject.getSubjectId() + " subject name = " + subject.getName());
            return false;
        }

        StringBuilder subjectGString;
        // Builds a comma-joined group list for tracing only, e.g. groups 3 and 7 log as "3,7,"; an
        // error here is printed and does not change the decision.
        if (AbstractFaceConfig.sShowTrackLog) {
            try {
                subjectGString = new StringBuilder();
                for (int i = 0; i < subjectGroups.length; i++) {
                    subjectGString.append(subjectGroups[i]);
                    subjectGString.append(",");
                }
                LogUtils.d(TAG, "subject group:" + subjectGString.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mAccessData == null) {
            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.d(TAG, "accessData is null,subject id =  " + subject.getSubjectId() + " subject name = " + subject.getName());
            }
            return false;
        }

        if (AbstractFaceConfig.sShowTrackLog) {
            LogUtils.d(TAG, "access data: " + mAccessData.toString());
        }
        // Setting lists are looked up by the group string exactly as the subject reports it.
        HashMap<String, List<AccessSubjectGroupSetting.GroupSettingItem>> subjectGroupAccessSettingMap = mAccessData.getSubjectGroupSetting();
        if (subjectGroupAccessSettingMap == null || subjectGroupAccessSettingMap.size() == 0) {
            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.d(TAG, "subject group setting is 0 !");
            }
            return false;
        }

        //当前时间抽象成Date对象
        mCurrentDate = new Date();
        //获取当前时间的Calendar对象
        mCurrentCalendar = Calendar.getInstance();
        //获取当前是哪一年
        mCurrentYear = mCurrentCalendar.get(Calendar.YEAR);
        //获取当前是哪一月，月份从0开始，所以需要+1
        mCurrentMonth = mCurrentCalendar.get(Calendar.MONTH) + 1;
        //获取当前是这个月的哪一天
        mCurrentDay = mCurrentCalendar.get(Calendar.DATE);
        //获取当前是这一周的第几天 1-7天
        //Calendar.MONDAY = 2 ，星期一
        //Calendar.TUESDAY  = 3 星期二
        // SUNDAY =1 星期日
        // SATURDAY=7 星期六
        //所以使用(WEEK_DAY+5)%7,这样算出来的数字就是，0=星期一，1=星期二,2=星期三，3=星期四，4=星期五,5=星期六,6=星期日
        mCurrentWeekIndexOfAccessRule = (mCurrentCalendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        if (AbstractFaceConfig.sShowTrackLog) {
            LogUtils.d(TAG, "current date  " + mCurrentDate);
            LogUtils.d(TAG, "current current Calendar  " + mCurrentCalendar);
        }

        //yyyy-MM-dd
        try {
            //今天已经过去了多少秒
            mOverTimes = (System.currentTimeMillis() - mSimpleDateFormat.parse(mSimpleDateFormat.format(System.currentTimeMillis())).getTime()) / 1000;
            // mOverTimes is milliseconds since local midnight divided by 1000 and truncated, e.g.
            // 09:30:15.800 gives 34215; checkOneTimeRange compares range bounds against it.
            if (AbstractFaceConfig.sShowTrackLog) {
                Log.d(TAG, "over second of the day second =  " + mOverTimes);
            }
        } catch (ParseException e) {
            // On a parse failure mOverTimes keeps the value from the previous call (0 before any),
            // and time ranges are checked against that.
            e.printStackTrace();
        }

        // Start time for the trace of how long matching takes; it is only logged when tracing is
        // on.
        long startAllAccessTime = System.currentTimeMillis();
        if (AbstractFaceConfig.sShowTrackLog) {
            Log.d(TAG, "access time  allAccess start= " + startAllAccessTime);
        }

        for (int i = 0; i < subjectGroups.length; i++) {
            String subjectGroup = subjectGroups[i];
            // A group without a setting list is skipped, so another group can still grant access.
            List<AccessSubjectGroupSetting.GroupSettingItem> itemList = subjectGroupAccessSettingMap.get(subjectGroup);
            if (itemList == null) {
                if (AbstractFaceConfig.sShowTrackLog) {
                    LogUtils.d(TAG, "can not find the rule setting,subject groupID = " + subjectGroup);
                }
                //进入下一次循环
                continue;
            }

            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.d(TAG, "find the rule setting,subject groupID = " + subjectGroup);
            }
            if (itemList.size() > 0) {
                for (int j = 0, length = itemList.size(); j < length; j++) {
                    AccessSubjectGroupSetting.GroupSettingItem item = itemList.get(j);
                    // Calendar first: a matching holiday date vetoes this item before its schedule
                    // is looked at, and the schedule must then pass as well.
                    boolean calendarAccess = checkAccessCalendar(item);
                    if (calendarAccess) {
                        boolean scheduleAccess = checkAccessSchedule(item);
                        if (scheduleAccess) {
                            if (AbstractFaceConfig.sShowTrackLog) {
                                long allAccessTime = System.currentTimeMillis() - startAllAccessTime;
                                Log.d(TAG, "access time  allAccessTime " + allAccessTime);
                            }
                            return true;
                        }
                    }
                }
            }
        }

        // Reached when no item of any group passed both checks, including when none of the groups
        // had settings.
        return false;
    }

    /**
     * @return true when current calendar rule can match calendar setting or no calendar rule
     */
    public boolean checkAccessCalendar(AccessSubjectGroupSetting.GroupSettingItem settingItem) {
        //日程表的id列表
        int[] calendarIds = settingItem.calendarIds;
        // Returns true unless a referenced calendar holds a date rule matching today, which blocks
        // this item. It allows when there are no ids or the calendar map is empty. Ids are looked
        // up by their decimal string, and any id missing from the map is skipped. Example: ids
        // [5], where calendar 5 lists (0,12,25), return false on any 25 December.
        HashMap<String, AccessCalendar.AccessCalendarItem> accessCalendarItemMap = mAccessData.getAccessCalendar();

        if (calendarIds == null || calendarIds.length == 0 || accessCalendarItemMap == null || accessCalendarItemMap.size() == 0) {
            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.d(TAG, "calendar ids is null");
            }
            //没有日程表规则，意味着和日程表规则不冲突，返回true
            return true;
        }

        if (AbstractFaceConfig.sShowTrackLog) {
            LogUtils.d(TAG, "calendar access calendar length =" + calendarIds.length);
        }
        for (int i = 0; i < calendarIds.length; i++) {
            AccessCalendar.AccessCalendarItem calendarItem;
            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.d(TAG, "checkAccessCalendar find calendarID= " + calendarIds[i]);
            }
            try {
                //获取某个day
                calendarItem = accessCalendarItemMap.get(String.valueOf(calendarIds[i]));
            } catch (Exception e) {
                if (AbstractFaceConfig.sShowTrackLog) {
                    LogUtils.logException(TAG, e, "obtain calendar rule");
                }
                continue;
            }
            if (calendarItem == null) {
                continue;
            }
            List<List<Integer>> dateRanges = calendarItem.getDateRange();
            if (dateRanges != null && dateRanges.size() != 0) {
                long startTimes = System.currentTimeMillis();
                for (int j = 0, length = dateRanges.size(); j < length; j++) {
                    List<Integer> calendarDate = dateRanges.get(j);
                    boolean isCurrentDate = checkOneDateInCalendarRule(calendarDate);
                    if (isCurrentDate) {
                        long totalTime = System.currentTimeMillis() - startTimes;
                        if (AbstractFaceConfig.sShowTrackLog) {
                            LogUtils.d(TAG, "calendar access is match,today can not open door ! totalTime=" + totalTime);
                        }
                        // One matching date is enough to deny, and the remaining calendar ids are
                        // not checked.
                        return false;
                    }
                }
                long totalTime = System.currentTimeMillis() - startTimes;
                if (AbstractFaceConfig.sShowTrackLog) {
                    LogUtils.d(TAG, "check all date range of Calendar ,total time=" + totalTime);
                }
            }
        }

        if (AbstractFaceConfig.sShowTrackLog) {
            Log.w(TAG, "calendar access success");
        }
        return true;
    }


    /**
     * @param calendarRule calendarRule is a calendar day of rule that format is like (2015,1,29)
     */
    public boolean checkOneDateInCalendarRule(List<Integer> calendarRule) {
        // Matches today when the rule's day, month and year are each either 0 or equal to the
        // current value; the month is 1-based, like mCurrentMonth. Examples: (2015,1,29) matches
        // only that date, (0,1,29) matches 29 January of any year, and (0,0,0) matches every day.
        // A list with fewer than three entries or a null entry throws inside the try and yields
        // false, so it never blocks a day.
        long checkTotalCalendarStartTime = System.currentTimeMillis();
        try {
            //calendarRule is a calendar day of rule
            int year = calendarRule.get(0);
            int month = calendarRule.get(1);
            int day = calendarRule.get(2);
            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.d(TAG, "\n" +
                        "CalendarRule --> year:" + year + " month:" + month + "day:" + day + "\n" +
                        "Current  Day --> year:" + mCurrentYear + " month:" + mCurrentMonth + "day:" + mCurrentDay + "\n");
            }

            //day  ==0-->每月的所有天，月,day == 当前月,day的时间
            //year ==0-->每年的所有时间，month==0-->每年的所有月份，month==0,day == 当前月,day的时间
            boolean isCurrentDate = ((day == 0 || day == mCurrentDay) && (month == 0 || month == mCurrentMonth) &&
                    (year == 0 || year == mCurrentYear));

            if (isCurrentDate) {
                if (AbstractFaceConfig.sShowTrackLog) {
                    LogUtils.d(TAG, "current rule --> today is holiday !");
                }
                return true;
            }
        } catch (Exception e) {
            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.logException(TAG, e, "===checkOneDate===");
            }
        } finally {
            if (AbstractFaceConfig.sShowTrackLog) {
                long totalCheckTime = System.currentTimeMillis() - checkTotalCalendarStartTime;
                LogUtils.d(TAG, "checkOneDateInCalendarRule total Time = " + totalCheckTime);
            }
        }
        if (AbstractFaceConfig.sShowTrackLog) {
            LogUtils.d(TAG, "current rule --> today is not holiday !");
        }
        return false;
    }

    /**
     * @return execute the access schedule rule
     */
    public boolean checkAccessSchedule(AccessSubjectGroupSetting.GroupSettingItem settingItem) {
        //日程id列表
        int[] scheduleIds = settingItem.scheduleIds;
        // Unlike the calendar check, missing ids or an empty schedule map deny. Ids are tried in
        // order: -1 grants at once, an id with no schedule entry is skipped, and the first
        // schedule whose item check passes grants.
        HashMap<String, AccessSchedule.AccessScheduleItem> scheduleItemMap = mAccessData.getAccessSchedule();
        if (scheduleIds == null || scheduleIds.length == 0 || scheduleItemMap == null || scheduleItemMap.size() == 0) {
            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.d(TAG, "no schedule rule!");
            }
            return false;
        }

        for (int i = 0; i < scheduleIds.length; i++) {
            //-1 表示不限制，直接通过
            if (scheduleIds[i] == -1) {
                if (AbstractFaceConfig.sShowTrackLog) {
                    LogUtils.d(TAG, "schedule access ok -1");
                }
                return true;
            }

            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.d(TAG, "schedule access ok,schedule id = " + scheduleIds[i]);
            }
            AccessSchedule.AccessScheduleItem scheduleItem = scheduleItemMap.get(String.valueOf(scheduleIds[i]));
            if (scheduleItem == null) {
                continue;
            }

            boolean itemRuleOk = checkAccessScheduleItem(scheduleItem);
            if (itemRuleOk) {
                if (AbstractFaceConfig.sShowTrackLog) {
                    LogUtils.d(TAG, "schedule access ok");
                }
                return true;
            }
        }
        if (AbstractFaceConfig.sShowTrackLog) {
            LogUtils.d(TAG, "schedule access failed");
        }
        return false;
    }

    /**
     * Passes only when all three conditions hold: mCurrentDate lies between startTime and endTime
     * plus one day inclusive, the schedule has a list for today's weekday index, and one of that
     * day's ranges contains mOverTimes. Any exception, such as a null start or end date, yields
     * false.
     */
    private boolean checkAccessScheduleItem(AccessSchedule.AccessScheduleItem scheduleItem) {
        //检查日期
        try {
            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.d(TAG, "startTimeDate=" + scheduleItem.startTime + "endTimeDate=" + scheduleItem.endTime + " currentDate = " + mCurrentDate);
            }
            long currentTime = mCurrentDate.getTime();
            long startTime = scheduleItem.startTime.getTime();
            //在日期基础上+1天
            long endTime = scheduleItem.endTime.getTime() + 24 * 60 * 60 * 1000;

            // 24 * 60 * 60 * 1000 is 86,400,000, which fits in an int; if endTime is midnight of
            // 31 March, times up to midnight of 1 April still match.
            boolean isDateMatch = currentTime >= startTime && currentTime <= endTime;

            if (!isDateMatch) {
                if (AbstractFaceConfig.sShowTrackLog) {
                    LogUtils.d(TAG, "current ScheduleItem rule date is not match！");
                }
                return false;
            }

            List<List<List<Integer>>> timeRangesOfWeek = scheduleItem.timeRange;
            if (timeRangesOfWeek == null || timeRangesOfWeek.size() == 0) {
                if (AbstractFaceConfig.sShowTrackLog) {
                    LogUtils.d(TAG, "current item rule,no time range rule!");
                }
                return false;
            }

            // The outer list is indexed 0 = Monday through 6 = Sunday, so a list of five days
            // denies on weekends, e.g. Saturday gives index 5, which is >= 5.
            if (mCurrentWeekIndexOfAccessRule >= timeRangesOfWeek.size()) {
                if (AbstractFaceConfig.sShowTrackLog) {
                    LogUtils.d(TAG, "current schedule week obtain failed!" + mCurrentWeekIndexOfAccessRule);
                }
                return false;
            }

            List<List<Integer>> timeRanges = timeRangesOfWeek.get(mCurrentWeekIndexOfAccessRule);
            if (timeRanges == null || timeRanges.size() == 0) {
                if (AbstractFaceConfig.sShowTrackLog) {
                    LogUtils.d(TAG, "current schedule day no rule !");
                }
                return false;
            }

            // Ranges are tried in order, and the first one containing the current second grants.
            for (int j = 0; j < timeRanges.size(); j++) {
                //当前时间段
                List<Integer> timeRange = timeRanges.get(j);
                boolean isInTime = checkOneTimeRange(timeRange);
                if (isInTime) {
                    if (AbstractFaceConfig.sShowTrackLog) {
                        LogUtils.d(TAG, "current item rule,is in time range !");
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.logException(TAG, e, "===check access schedule==");
            }
        }
        return false;
    }

    /**
     * Both bounds are seconds since local midnight and are inclusive: [28800, 64800] covers
     * 08:00:00 through 18:00:00, so mOverTimes 34215 passes. Entries beyond the second are
     * ignored, and a shorter list or a null entry throws and yields false.
     */
    private boolean checkOneTimeRange(List<Integer> singleRange) {
        try {
            int startTime = singleRange.get(0);
            int endTime = singleRange.get(1);
            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.d(TAG, "schedule rule checkOneTimeRange: starTime=" + startTime + " endTime=" + endTime + " overTime=" + mOverTimes);
            }
            if (mOverTimes >= startTime && mOverTimes <= endTime) {
                if (AbstractFaceConfig.sShowTrackLog) {
                    LogUtils.d(TAG, "schedule rule checkOneTimeRange ok");
                }
                return true;
            }
        } catch (Exception e) {
            if (AbstractFaceConfig.sShowTrackLog) {
                LogUtils.logException(TAG, e, "===checkOneTimeRange===");
            }
        }
        return false;
    }
}
