// Stands in for the LAN recognition box (BoxApis on port 8866): pad_recognize, switcher_status, pad_pwd.
package com.megvii.alibaba.stub;

import com.google.gson.JsonObject;
import com.megvii.alibaba.door.data.bean.BoxBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds people, each with the face images it knows them by. A face sent to pad_recognize is the
 * person whose image is most like it ({@link Servers#similarity}, at least {@link #threshold});
 * none is a stranger (101), a missing image a parameter error (-1002).
 */
public class BoxServer extends Servers.Base {

    /** A person as pad_recognize answers it; error is the code sent for them (0 opens, 400 refused). */
    public static class Person {
        public String avatar, name, department, title, job_number, extra_id, wg_number;
        public long id;
        public int subject_type;
        public transient int error;
        public final transient List<byte[]> faces = new ArrayList<>();
    }

    public final String host;
    public String token = "box-token";
    public final List<Person> people = new ArrayList<>();
    public int threshold = 80;
    /** When not 0, every pad_recognize gets this code (100 reset, 99 attack, 200 auth failed, -2008). */
    public int error;
    public String password = "";
    /** Last switcher status by screen token. */
    public final Map<String, String> switchers = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public BoxServer(String host) {
        this.host = host;
    }

    public synchronized Person addPerson(long id, String name, byte[]... faces) {
        Person p = new Person();
        p.id = id;
        p.name = name;
        Collections.addAll(p.faces, faces);
        people.add(p);
        return p;
    }

    /** This box as the management server lists it in an account's boxes. */
    public BoxBean bean(int id, int companyId) {
        BoxBean b = new BoxBean();
        b.setId(id);
        b.setCompanyId(companyId);
        b.setAddress(host);
        b.setToken(token);
        b.setCurrentVersion("1");
        b.setBindScreen(true);
        return b;
    }

    @Override
    protected Servers.Reply serve(Servers.Req q) {
        Map<String, Object> out = new LinkedHashMap<>();
        switch (q.method + " " + q.path) {
            case "POST /pad_recognize": {
                byte[] image = q.form().get("image");
                Person best = null;
                int score = threshold - 1;
                if (image != null) {
                    for (Person p : people) {
                        for (byte[] f : p.faces) {
                            int s = Servers.similarity(image, f);
                            if (s > score) {
                                score = s;
                                best = p;
                            }
                        }
                    }
                }
                out.put("error", error != 0 ? error : image == null || image.length == 0 ? -1002 : best == null ? 101 : best.error);
                out.put("person", error != 0 ? null : best);
                return Servers.json(out);
            }
            case "POST /switcher_status": {
                JsonObject b = q.json();
                switchers.put(b.get("screen_token").getAsString(), b.get("status").getAsString());
                out.put("code", 0);
                out.put("desc", "");
                return Servers.json(out);
            }
            case "POST /pad_pwd":
                out.put("code", password.equals(q.json().get("password").getAsString()) ? 0 : 1);
                return Servers.json(out);
            default:
                return Servers.empty(404);
        }
    }
}
