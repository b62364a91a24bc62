// Stands in for the management server (KoalaApis, the feature-sync protobuf, the OTA package
// download, avatars) and for what the app reaches on its port 81 (/api/Users/GetSubjectByID) and
// 8080 (/compare, served by the Compare handler object, since the app's own HttpServer holds 8080).
package com.megvii.alibaba.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.Any;
import com.google.protobuf.ByteString;
import com.megvii.alibaba.door.data.bean.BoxBean;
import com.megvii.alibaba.door.data.bean.Screen;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.remote.request.EventUploadRequestBody;
import com.megvii.alibaba.door.data.remote.response.SyncPadResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.megvii.alibaba.stub.Servers.GSON;
import static com.megvii.alibaba.stub.Servers.empty;
import static com.megvii.alibaba.stub.Servers.json;

/**
 * Holds accounts, pads (bound by login), subjects with their faces, door settings, access rules,
 * language, per-pad params / remote-open / log requests, an OTA package and plain files (avatars).
 * A run fills these through the public members and reads back what the app sent.
 */
public class KoalaServer extends Servers.Base {

    public static class Account {
        public String username, password, name = "", avatar = "", description = "";
        public int id, endTime;
        /** false: device_type 4 (local recognition) logins get -1013. */
        public boolean offline = true;
        public final List<BoxBean> boxes = new ArrayList<>();
    }

    public static class Pad {
        public final String token;
        public int screenId, deviceType, searchModel;
        public String account, session, position, contract, phone, ip, boxToken;
        public boolean bound;
        /** Remote params as the JSON map the app uses, and their time (ms). */
        public JsonObject params = new JsonObject();
        public long paramsTime;
        /** Wiegand code of a pending remote open (null = none); cleared by pad/close/door. */
        public String openDoor;
        public int doorsOpened;
        public boolean logRequested;
        public final List<Integer> otaStates = new ArrayList<>();
        String otaDelivered, otaAnnounced;

        Pad(String token) {
            this.token = token;
        }
    }

    /** The upgrade on offer: an APK (fileType 1) or ROM (2) for one channel (Build.MODEL; null = any). */
    public static class OtaPackage {
        public String version, channel, fileName;
        public int fileType = 1;
        public byte[] data;
        /** Announced to idle pads (102/202); true: then pushed to them (2101), else until asked for. */
        public boolean push;
        /** The MD5 the package meta announces (null = the data's own) and the download URL (null = here). */
        public String md5, url;
        /** Download speed of the package file (0 = all at once), so a run can see it progress. */
        public int bytesPerSecond;
        /** Sends the package file chunked, with no Content-Length. */
        public boolean chunked;
    }

    private static class Rec {
        Subject subject;
        long created, changed, deleted;

        long last() {
            return Math.max(changed, deleted);
        }
    }

    private static class Face {
        long version;
        byte[] feature;
        boolean deleted;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Pad> pads = Collections.synchronizedMap(new LinkedHashMap<String, Pad>());
    /** Files served by GET at their path: avatars, photos; the OTA package is added here too. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
    public final List<EventUploadRequestBody> events = Collections.synchronizedList(new ArrayList<EventUploadRequestBody>());
    /** Uploaded log files by name. */
    public final Map<String, byte[]> logs = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    public final List<String> warnings = Collections.synchronizedList(new ArrayList<String>());
    /** Access rules as AccessPermissionResponse JSON (access_calendar, access_schedule, subject_group_setting). */
    public Object access = GSON.fromJson("{\"access_calendar\":{},\"access_schedule\":{},\"subject_group_setting\":{}}", JsonObject.class);
    /** Language: direction, lang, lang_code, translations (key -> text), update_time; null = none. */
    public Map<String, Object> language;
    /** Search model version it serves; 0 = the one the pad logged in with. */
    public int searchModel;
    public OtaPackage ota;
    public final Compare compare = new Compare();

    private final SyncPadResponse door = new SyncPadResponse();
    private final Map<Long, Rec> subjects = new LinkedHashMap<>();
    private final Map<String, Face> faces = new LinkedHashMap<>();
    /** Change counter: the door settings count as change 1, so a new pad gets them once. */
    private long version = 1;
    private int nextScreenId = 1;

    public KoalaServer() {
        door.setDoorRange(Arrays.asList(Arrays.asList(0, 0), Arrays.asList(23, 59)));
        Screen screen = new Screen();
        screen.setAllowAllSubjects(true);
        screen.setAllowVisitor(true);
        screen.setAllowedSubjectIds(new ArrayList<Long>());
        door.setScreen(screen);
    }

    public synchronized Account addAccount(String username, String password) {
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.id = accounts.size() + 1;
        a.name = username;
        accounts.put(username, a);
        return a;
    }

    public synchronized Pad pad(String token) {
        Pad p = pads.get(token);
        if (p == null) {
            pads.put(token, p = new Pad(token));
            p.screenId = nextScreenId++;
        }
        return p;
    }

    /** Adds or changes a subject; faces maps face token to the feature bytes the face engine reads. */
    public synchronized void putSubject(Subject s, Map<String, byte[]> faceFeatures) {
        long v = ++version;
        Rec r = subjects.get(s.getSubjectId());
        if (r == null || r.deleted != 0) {
            r = new Rec();
            r.created = v;
            subjects.put(s.getSubjectId(), r);
        } else {
            for (String t : r.subject.faceTokens) if (!faceFeatures.containsKey(t)) dropFace(t, v);
        }
        for (Map.Entry<String, byte[]> e : faceFeatures.entrySet()) {
            Face f = faces.get(e.getKey());
            if (f == null || f.deleted || !Arrays.equals(f.feature, e.getValue())) {
                f = new Face();
                f.version = v;
                f.feature = e.getValue();
                faces.put(e.getKey(), f);
            }
        }
        s.faceTokens = new ArrayList<>(faceFeatures.keySet());
        r.subject = s;
        r.changed = v;
    }

    public synchronized void deleteSubject(long id) {
        Rec r = subjects.get(id);
        if (r == null || r.deleted != 0) return;
        r.deleted = ++version;
        for (String t : r.subject.faceTokens) dropFace(t, r.deleted);
    }

    public synchronized Subject subject(long id) {
        Rec r = subjects.get(id);
        return r == null || r.deleted != 0 ? null : r.subject;
    }

    /** Changes the door settings sent with the subject sync (door_range, screen, upload_stranger...). */
    public synchronized void editDoor(Edit<SyncPadResponse> edit) {
        edit.apply(door);
        version++;
    }

    public interface Edit<T> {
        void apply(T t);
    }

    /** Sets one remote param of a pad (a new entry is a string param) and stamps the change now. */
    public synchronized void setParam(String token, String key, String value) {
        Pad p = pad(token);
        JsonObject o = p.params.has(key) ? p.params.getAsJsonObject(key) : new JsonObject();
        if (!o.has("type")) o.addProperty("type", 3);
        o.addProperty("value", value);
        p.params.add(key, o);
        p.paramsTime = System.currentTimeMillis();
    }

    private void dropFace(String token, long v) {
        Face f = faces.get(token);
        if (f != null) {
            f.deleted = true;
            f.version = v;
        }
    }

    private static Map<String, Object> wrap(int code, String desc, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("desc", desc);
        m.put("data", data);
        return m;
    }

    private static Servers.Reply ok(Object data) {
        return json(wrap(0, "", data));
    }

    private static Servers.Reply fail(int code, String desc) {
        return json(wrap(code, desc, null));
    }

    private Pad bound(String token) {
        Pad p = token == null ? null : pads.get(token);
        return p != null && p.bound ? p : null;
    }

    private Pad session(Servers.Req q) {
        if (q.cookie == null) return null;
        for (Pad p : pads.values()) {
            if (p.bound && p.session != null && q.cookie.matches("(.*;)?\\s*session=" + p.session + "(;.*)?")) return p;
        }
        return null;
    }

    @Override
    protected Servers.Reply serve(Servers.Req q) throws Exception {
        if (q.port == 81) return q.path.equals("/api/Users/GetSubjectByID") ? subjectById(q) : empty(404);
        String path = q.path.substring(1);
        String token = q.param(path.startsWith("api/v2/system") ? "device_token"
                : path.startsWith("api/v2/pad") ? "token" : path.equals("sync/access") ? "screen_token" : "pad_id");
        switch (q.method + " " + path) {
            case "POST pad/login":
                return login(q);
            case "DELETE pad/logout": {
                Pad p = bound(token);
                if (p == null) {
                    for (Pad o : pads.values()) if (o.bound && String.valueOf(o.screenId).equals(token)) p = o;
                }
                if (p == null) return fail(-2008, "pad not bound");
                p.bound = false;
                p.session = null;
                return ok(null);
            }
            case "PUT pad/set-info": {
                JsonObject b = q.json();
                Pad p = session(q);
                if (p == null || !p.token.equals(str(b, "pad_id"))) return empty(302).header("Location", "/pad/login");
                p.position = str(b, "position");
                p.contract = str(b, "contract");
                p.phone = str(b, "contract_phone");
                p.ip = str(b, "network_switcher");
                p.boxToken = str(b, "box_token");
                return ok(new JsonObject());
            }
            case "GET pad/sync": {
                Pad p = bound(token);
                if (p == null) return fail(-2008, "pad not bound");
                return ok(Collections.singletonMap("boxes", accounts.get(p.account).boxes));
            }
            case "GET sync/pad":
                return subjectSync(bound(token), Integer.parseInt(q.param("data_version")), Integer.parseInt(q.param("max_number")));
            case "POST sync/pad/features":
                return featureSync(q.json());
            case "POST sync/event": {
                EventUploadRequestBody e = GSON.fromJson(q.text(), EventUploadRequestBody.class);
                if (bound(e.getScreen_token()) == null) return fail(-2008, "pad not bound");
                events.add(e);
                return ok(null);
            }
            case "GET sync/access":
                return bound(token) == null ? fail(-2008, "pad not bound") : ok(access);
            case "GET pad/warning":
                warnings.add(token);
                return ok(null);
            case "GET pad/feature/info": {
                if (bound(token) == null) return fail(-2008, "pad not bound");
                int n = 0;
                for (Face f : faces.values()) if (!f.deleted) n++;
                return ok(Collections.singletonMap("feature_count", n));
            }
            case "GET api/v2/pad/log/download/state": {
                Pad p = bound(token);
                if (p == null) return fail(-2008, "pad not bound");
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("timestamp", System.currentTimeMillis());
                d.put("state", p.logRequested ? 1 : 0);
                return ok(d);
            }
            case "POST api/v2/pad/log/download/state": {
                Pad p = bound(str(q.json(), "device_token"));
                if (p == null) return fail(-2008, "pad not bound");
                p.logRequested = false;
                return ok(null);
            }
            case "POST api/v2/pad/log/download":
                return logUpload(q);
            case "POST ota/access-control/heartbeat":
                return otaHeartbeat(q.json());
            case "POST ota/access-control/check-download":
                return checkDownload(q.json());
            case "GET api/v2/system/pad/lang":
                return bound(token) == null ? fail(-2008, "pad not bound") : ok(languageData());
            case "GET api/v2/pad/config": {
                Pad p = bound(token);
                if (p == null) return fail(-2008, "pad not bound");
                if (p.paramsTime == 0) return ok(null);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("param", p.params.toString());
                d.put("timestamp", p.paramsTime);
                return ok(d);
            }
            case "POST api/v2/pad/config/m5": {
                JsonObject b = q.json();
                Pad p = bound(str(b, "device_token"));
                if (p == null) return fail(-2008, "pad not bound");
                long at = b.get("created_at").getAsLong();
                if (at >= p.paramsTime) {
                    p.params = new JsonParser().parse(str(b, "params")).getAsJsonObject();
                    p.paramsTime = at;
                }
                return ok(null);
            }
            case "GET api/v2/pad/open/door": {
                Pad p = bound(token);
                if (p == null) return fail(-2008, "pad not bound");
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("timestamp", System.currentTimeMillis());
                d.put("state", p.openDoor == null ? 0 : 1);
                d.put("wg_code", p.openDoor);
                return ok(d);
            }
            case "POST api/v2/pad/close/door": {
                Pad p = bound(str(q.json(), "token"));
                if (p == null) return fail(-2008, "pad not bound");
                if (p.openDoor != null) p.doorsOpened++;
                p.openDoor = null;
                return ok(null);
            }
            default:
                byte[] f = q.method.equals("GET") ? files.get(q.path) : null;
                return f == null ? empty(404) : new Servers.Reply(200, "application/octet-stream", f);
        }
    }

    /** Sends the OTA package at its bytesPerSecond in tenths of a second; the rest as Base does. */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        OtaPackage o = ota;
        if (o == null || o.bytesPerSecond <= 0 || !ex.getRequestURI().getPath().equals("/ota/" + o.fileName)) {
            super.handle(ex);
            return;
        }
        requests.add(new Servers.Req(ex));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, o.chunked ? 0 : o.data.length);
        try (java.io.OutputStream os = ex.getResponseBody()) {
            int step = Math.max(1, o.bytesPerSecond / 10);
            for (int i = 0; i < o.data.length; i += step) {
                os.write(o.data, i, Math.min(step, o.data.length - i));
                os.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException | IOException e) {
            // the app cancelled the download and closed the connection
        }
        ex.close();
    }

    private Servers.Reply login(Servers.Req q) {
        JsonObject b = q.json();
        Account a = accounts.get(str(b, "username"));
        if (a == null || !a.password.equals(str(b, "password"))) return fail(-1001, "wrong username or password");
        int type = b.get("device_type").getAsInt();
        if (type == 4 && !a.offline) return fail(-1013, "offline mode not supported");
        Pad p = pad(str(b, "pad_id"));
        boolean moved = p.bound && !a.username.equals(p.account);
        p.account = a.username;
        p.deviceType = type;
        p.searchModel = b.get("search_model").getAsInt();
        p.bound = true;
        p.session = UUID.randomUUID().toString().replace("-", "");
        if (moved && type == 4) return fail(-2014, "pad was bound to another company; its local data must be cleared");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("avatar", a.avatar);
        d.put("screen_id", p.screenId);
        d.put("screen_token", p.token);
        d.put("boxes", a.boxes);
        d.put("description", a.description);
        d.put("end_time", a.endTime);
        d.put("id", a.id);
        d.put("name", a.name);
        return ok(d).header("Set-Cookie", "session=" + p.session + "; Path=/; HttpOnly");
    }

    private Servers.Reply subjectSync(Pad p, int from, int max) {
        // The app reads data.feature_version from every sync reply before its code, so even the
        // refusal carries a (empty) sync data object.
        if (p == null) return json(wrap(-2008, "pad not bound", new JsonObject()));
        if (from == version) return empty(304);
        if (from > version) from = 0;
        List<Rec> changed = new ArrayList<>();
        for (Rec r : subjects.values()) if (r.last() > from) changed.add(r);
        Collections.sort(changed, (x, y) -> Long.compare(x.last(), y.last()));
        long upTo = version;
        if (changed.size() > max) {
            changed = changed.subList(0, max);
            upTo = changed.get(max - 1).last();
        }
        List<Subject> add = new ArrayList<>(), modify = new ArrayList<>();
        List<Long> delete = new ArrayList<>();
        for (Rec r : changed) {
            if (r.deleted != 0) {
                if (r.created <= from) delete.add(r.subject.getSubjectId());
            } else {
                (r.created > from ? add : modify).add(r.subject);
            }
        }
        JsonObject d = GSON.toJsonTree(door).getAsJsonObject();
        d.add("subjects", GSON.toJsonTree(add));
        d.add("modify", GSON.toJsonTree(modify));
        d.add("delete", GSON.toJsonTree(delete));
        d.addProperty("data_version", upTo);
        d.addProperty("search_model", searchModel);
        d.addProperty("feature_version", faceVersion());
        d.addProperty("nothing", 0);
        return ok(d);
    }

    private long faceVersion() {
        long v = 0;
        for (Face f : faces.values()) v = Math.max(v, f.version);
        return v;
    }

    /** Subject faces belong to the group named after each bound pad's token; other groups are empty. */
    private Servers.Reply featureSync(JsonObject b) {
        pb.Message.SyncResult.Builder res = pb.Message.SyncResult.newBuilder();
        boolean changed = false;
        int model = searchModel;
        for (JsonElement e : b.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            String name = str(g, "group_name");
            long local = g.get("local_version").getAsLong();
            Pad p = bound(name);
            long server = p == null ? 0 : faceVersion();
            if (model == 0 && p != null) model = p.searchModel;
            if (local > server) local = 0;
            changed |= local != server;
            pb.Message.GroupSync.Builder gs = pb.Message.GroupSync.newBuilder().setGroupName(name).setVersion(server);
            if (p != null) {
                for (Map.Entry<String, Face> f : faces.entrySet()) {
                    if (f.getValue().version <= local) continue;
                    ByteString t = ByteString.copyFromUtf8(f.getKey());
                    if (f.getValue().deleted) gs.addDeleted(t);
                    else gs.addAdded(pb.Message.Face.newBuilder().setFaceToken(t).setFeature(ByteString.copyFrom(f.getValue().feature)));
                }
            }
            res.addGroups(gs);
        }
        if (!changed) return empty(304);
        if (model == 0) model = Integer.parseInt(str(b.getAsJsonObject("info"), "search_model"));
        res.setSearchModel(String.valueOf(model));
        byte[] out = pb.Message.BaseResponse.newBuilder().setCode(0).setDesc("").setData(Any.pack(res.build())).build().toByteArray();
        return new Servers.Reply(200, "application/octet-stream", out);
    }

    private Servers.Reply logUpload(Servers.Req q) {
        Map<String, byte[]> form = q.form();
        Pad p = bound(new String(form.get("token"), StandardCharsets.UTF_8));
        if (p == null) return fail(-2008, "pad not bound");
        logs.put(q.filenames.get("log_file"), form.get("log_file"));
        return ok(null);
    }

    private Servers.Reply otaHeartbeat(JsonObject b) {
        Pad p = bound(str(b, "device_token"));
        if (p == null) return fail(-2008, "pad not bound");
        int state = b.get("state").getAsInt();
        p.otaStates.add(state);
        OtaPackage o = ota;
        boolean apk = o != null && o.fileType != 2;
        String chan = apk ? str(b, "app_channel") : str(b, "device_channel");
        boolean offer = o != null && (o.channel == null || o.channel.equals(chan)) && !o.version.equals(p.otaDelivered)
                && !o.version.equals(apk ? str(b, "app_version") : str(b, "rom_version"));
        int up;
        switch (state) {
            case 0:
                up = !offer ? 2301 : o.push && o.version.equals(p.otaAnnounced) ? 2101 : apk ? 102 : 202;
                if (up == 102 || up == 202) p.otaAnnounced = o.version;
                break;
            case 9001:
                up = offer ? 2100 : 2301;
                break;
            case 9002:
            case 9003:
                up = offer ? 2200 : 4001;
                break;
            case 9004:
                up = offer ? 3901 : 4001;
                break;
            case 9005:
                if (o != null) p.otaDelivered = o.version;
                up = 2300;
                break;
            default:
                up = 2301;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("device_channel", o == null || o.channel == null ? str(b, "device_channel") : o.channel);
        d.put("app_channel", o == null || o.channel == null ? str(b, "app_channel") : o.channel);
        d.put("rom_version", o != null && !apk ? o.version : str(b, "rom_version"));
        d.put("app_version", o != null && apk ? o.version : str(b, "app_version"));
        d.put("upgrade_state", up);
        return ok(d);
    }

    private Servers.Reply checkDownload(JsonObject b) {
        OtaPackage o = ota;
        if (bound(str(b, "device_token")) == null) return fail(-2008, "pad not bound");
        if (o == null || o.fileType != b.get("file_type").getAsInt()) return fail(-7002, "no package");
        String path = "/ota/" + o.fileName;
        files.put(path, o.data);
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("file_name", o.fileName);
        meta.put("file_type", o.fileType);
        meta.put("md5", o.md5 != null ? o.md5 : Servers.md5(o.data));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("image_url", o.url != null ? o.url : path);
        d.put("package_meta", meta);
        return ok(d);
    }

    private Object languageData() {
        if (language == null) return null;
        JsonObject d = GSON.toJsonTree(language).getAsJsonObject();
        JsonArray items = new JsonArray();
        Object tr = language.get("translations");
        if (tr instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) tr).entrySet()) {
                JsonObject i = new JsonObject();
                i.addProperty("lang_key", String.valueOf(e.getKey()));
                i.addProperty("lang_value", String.valueOf(e.getValue()));
                items.add(i);
            }
        }
        d.add("translations", items);
        return d;
    }

    private Servers.Reply subjectById(Servers.Req q) {
        Map<String, Object> m = new LinkedHashMap<>();
        Subject s = null;
        try {
            s = subject(Long.parseLong(q.param("Subject_ID")));
        } catch (RuntimeException ignored) {
        }
        m.put("IsSuccess", s == null ? 0 : 1);
        m.put("ResCode", s == null ? "0" : "1");
        m.put("ResMsg", s == null ? "no such subject" : "");
        if (s != null) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("subject_id", s.getSubjectId());
            d.put("name", s.getName());
            d.put("photo_url", s.getAvatar());
            m.put("Data", Collections.singletonList(d));
        }
        return json(m);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * The person/ID compare the app posts to its host's :8080/compare (parts image_1, image_2):
     * {"score":likeness 0..100}. The app's own HttpServer holds port 8080, so a run serves this
     * handler on a port of its choosing, or calls {@link #score} directly.
     */
    public class Compare implements HttpHandler {
        public final List<Integer> scores = Collections.synchronizedList(new ArrayList<Integer>());

        public String score(byte[] image1, byte[] image2) {
            int s = Servers.similarity(image1, image2);
            scores.add(s);
            return GSON.toJson(Collections.singletonMap("score", s));
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            Map<String, byte[]> form = new Servers.Req(ex).form();
            byte[] out = score(form.get("image_1"), form.get("image_2")).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        }
    }
}
