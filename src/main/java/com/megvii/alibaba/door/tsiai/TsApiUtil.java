/*
 * Fetches one subject's record as a raw response string by sending an HTTP GET to the
 * GetSubjectByID endpoint on port 81 of the configured host; any exception yields an empty string
 * instead.
 */
package com.megvii.alibaba.door.tsiai;

import android.util.Log;

import com.megvii.alibaba.door.data.remote.AbstractUrlConstants;

import java.util.HashMap;
import java.util.Map;

public class TsApiUtil {
    public static String Get_SubjectInfo(long Subject_ID) {
        try {
            Map<String, Object> reqMap = new HashMap<>();
            reqMap.put("Access_Token", "YOUR_ACCESS_TOKEN");
            reqMap.put("Subject_ID", String.valueOf(Subject_ID));


            String Url = "http://" + AbstractUrlConstants.sKoalaHost.replace("http://", "") + ":81/api/Users/GetSubjectByID";
            Log.e("TsApiUtil", "Get_SubjectInfo | Url = " + Url);

            String backStr = OkHttpClientUtil.createHttpGet(Url, reqMap);
            Log.e("TsApiUtil", "Get_SubjectInfo | backStr = " + backStr);
            return backStr;
        } catch (Exception ex) {
            Log.e("TsApiUtil", "Get_SubjectInfo | ERROR = " + ex.getMessage());
            return "";
        }
    }
}
