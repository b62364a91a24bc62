// Stands in for the TS access host (tsiai): _Face_API/FaceDevice_Heartbeat.aspx and FaceDevice_Callback_V3.aspx.
package com.megvii.alibaba.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the pass-mode flags it hands out on heartbeat, the devices that beat, and the people it
 * knows by subject id / job number, ID card, IC card or bar code. A check-right (EventType 1 face,
 * 2 ID card, 3 IC card, 4/7 code) opens (CmdType 1) for a known, allowed person.
 */
public class TsHostServer extends Servers.Base {

    public static class Person {
        public long subjectId;
        public String jobNumber, name, idCard, icCard, barCode;
        public boolean allowed = true;
        /** The host shows this person's health code (MsgStyle 7) instead of a toast. */
        public boolean healthCode;
    }

    public String passModeFace = "1", passModeIdCard = "1", passModeIcCard = "1", passModeBarCode = "1";
    public String idCardRightMode = "0", userNameAddHide = "0";
    /** Sound codes played by the app (R.raw.ts_<code>) for a pass, a refusal and an unknown person. */
    public String soundPass = "101", soundDenied = "201", soundUnknown = "301";
    public final List<Person> people = new ArrayList<>();
    /** Device name by device token, from the heartbeats. */
    public final Map<String, String> devices = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** The form fields of each check-right, oldest first. */
    public final List<Map<String, String>> checks = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public synchronized Person addPerson(long subjectId, String name) {
        Person p = new Person();
        p.subjectId = subjectId;
        p.name = name;
        people.add(p);
        return p;
    }

    @Override
    protected Servers.Reply serve(Servers.Req q) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (q.path.equals("/_Face_API/FaceDevice_Heartbeat.aspx")) {
            devices.put(q.param("DeviceToken"), q.param("DeviceName"));
            out.put("IsSuccess", 1);
            out.put("ResCode", "1");
            out.put("ResMsg", "");
            out.put("PassMode_Face", passModeFace);
            out.put("PassMode_IDCard", passModeIdCard);
            out.put("PassMode_ICCard", passModeIcCard);
            out.put("PassMode_BarCode", passModeBarCode);
            out.put("PassMode_IDCard_RightMode", idCardRightMode);
            out.put("UserName_AddHide", userNameAddHide);
            return Servers.json(out);
        }
        if (!q.path.equals("/_Face_API/FaceDevice_Callback_V3.aspx")) return Servers.empty(404);
        Map<String, String> f = q.fields();
        checks.add(f);
        Person who = null;
        String type = String.valueOf(f.get("EventType"));
        for (Person p : people) {
            boolean match;
            switch (type) {
                case "1":
                    match = String.valueOf(p.subjectId).equals(f.get("subject_id"))
                            || p.jobNumber != null && p.jobNumber.equals(f.get("job_number"));
                    break;
                case "2":
                    match = p.idCard != null && p.idCard.equals(f.get("IDCardNum"));
                    break;
                case "3":
                    match = p.icCard != null && p.icCard.equalsIgnoreCase(f.get("ICCardNum"));
                    break;
                default:
                    match = p.barCode != null && p.barCode.equals(f.get("BarCodeNum"));
            }
            if (match) who = p;
        }
        boolean pass = who != null && who.allowed;
        out.put("IsSuccess", pass ? 1 : 0);
        out.put("ResCode", pass ? "1" : who == null ? "3" : "2");
        out.put("ResMsg", who == null ? "unknown person" : who.name + (pass ? " welcome" : " has no access"));
        out.put("MsgStyle", who != null && who.healthCode ? 7 : pass ? 1 : 3);
        out.put("ShowUser", who == null ? 0 : 1);
        out.put("Sound", pass ? soundPass : who == null ? soundUnknown : soundDenied);
        out.put("CmdType", pass ? 1 : 0);
        out.put("CmdValue", "");
        return Servers.json(out);
    }
}
