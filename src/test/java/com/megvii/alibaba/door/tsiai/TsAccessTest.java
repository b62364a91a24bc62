package com.megvii.alibaba.door.tsiai;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.bean.PersonBean;
import com.megvii.alibaba.door.data.bean.Subject;
import com.megvii.alibaba.door.data.manager.FaceDataManager;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.stub.Servers;
import com.megvii.alibaba.stub.TsHostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The TS access add-on on the recognition screen: LAN input on the app's port 8080, the TS host
 * heartbeat and check-right, the person/ID compare and the subject photo lookup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TsAccessTest {

    private static final String TS_ADDR = Servers.TS_HOST;
    /** Raw resource names of the tones played, in order. */
    private final List<String> played = Collections.synchronizedList(new ArrayList<String>());
    private com.sun.net.httpserver.HttpServer compareServer;
    private AppRun run;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        // The management host's :8080/compare is served by its stand-in on a port of this run's
        // choosing (the app's own HttpServer holds 8080 here): an HTTP proxy route for that address.
        compareServer = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(Servers.KOALA_HOST, 0), 0);
        compareServer.createContext("/compare", Servers.koala.compare);
        compareServer.start();
        Route.compare = compareServer.getAddress();
        if (!(ProxySelector.getDefault() instanceof Route)) {
            ProxySelector.setDefault(new Route(ProxySelector.getDefault()));
        }
        // Tones: the device plays R.raw.ts_* through MediaPlayer; record which one.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            played.add(rawAt(offset));
            return "raw@" + offset;
        });
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() {
        compareServer.stop(0);
        Servers.stop();
        AppRun.reset();
    }

    /** Sends the management host's port 8080 to the compare stand-in; everything else as before. */
    static final class Route extends ProxySelector {
        static volatile InetSocketAddress compare;
        final ProxySelector system;

        Route(ProxySelector system) {
            this.system = system;
        }

        @Override
        public List<Proxy> select(URI uri) {
            if (Servers.KOALA_HOST.equals(uri.getHost()) && uri.getPort() == 8080) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, compare));
            }
            return system == null ? Collections.singletonList(Proxy.NO_PROXY) : system.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    }

    private static String rawAt(long offset) {
        for (Field f : R.raw.class.getFields()) {
            long at = -1;
            try {
                android.content.res.AssetFileDescriptor fd = AppRun.app().getResources().openRawResourceFd(f.getInt(null));
                at = fd.getStartOffset();
                fd.close();
            } catch (Exception ignored) {
            }
            if (at == offset) return f.getName();
        }
        return "?" + offset;
    }

    // ---------------------------------------------------------------- helpers

    /** Saves the TS address as the Account tab does, then reaches the recognition screen. */
    private void launch(String tsAddress) {
        AppRun.saveState(true, true);
        if (tsAddress != null) {
            TsConfigUtil.SetConfigValue("TSCONFIG_TsSystemAddr", tsAddress);
        }
        run = new AppRun();
        run.launch();
        screen = run.run(1000);
        assertEquals(RecognizeActivity.class, screen.getClass());
    }

    /** Runs the screen until the condition holds, for at most 30 s of real time. */
    private void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            run.run(200);
        }
        assertTrue(what, cond.getAsBoolean());
    }

    private void heartbeat() {
        until("heartbeat", () -> RecognizeActivity._Heartbeat_TsHost_State);
    }

    private static String http(String method, String contentType, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/").openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** A card reader posting its data as the IdCardData form field. */
    private static String postCard(String data) throws IOException {
        return http("POST", "application/x-www-form-urlencoded", "IdCardData=" + URLEncoder.encode(data, "UTF-8"));
    }

    /** A scanner or thermometer posting a raw body. */
    private static String postRaw(String data) throws IOException {
        return http("POST", "text/plain", data);
    }

    private static byte[] jpeg(boolean rising) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int v = (rising ? x + y : 126 - x - y) * 2;
                b.setPixel(x, y, 0xFF000000 | v << 16 | v << 8 | v);
            }
        }
        return TsUtil.Bitmap2Bytes(b);
    }

    private static String idCardJson(String num, String name, byte[] photo) {
        return "{\"JsonBase64\":\"1\",\"IdCardNum\":\"" + num + "\",\"IdCardName\":\"" + name
                + "\",\"IdCardPhoto\":\"" + Base64.getEncoder().encodeToString(photo) + "\"}";
    }

    /** A SAM reader's reply: name at 14 and number at 136 (UTF-16LE), WLT photo at 270..1294. */
    private static String samHex(String name, String num) {
        byte[] b = new byte[1295];
        b[0] = (byte) 0xAA;
        byte[] n = String.format("%-15s", name).getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(n, 0, b, 14, 30);
        System.arraycopy(num.getBytes(StandardCharsets.UTF_16LE), 0, b, 136, 36);
        for (int i = 270; i < 1294; i++) b[i] = (byte) (i * 7);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02X ", x));
        return hex.toString();
    }

    private static PersonBean person(long id, String name, String jobNumber) {
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\",\"job_number\":\"" + jobNumber + "\"}",
                PersonBean.class);
    }

    /** The TS toast showing: its text and its style (the shape_radius_* colour behind it). */
    private static String toast() {
        if (TsToastUtil._toast == null) return null;
        TextView tv = TsToastUtil._toast.getView().findViewById(R.id.tv_toast_msg);
        String style = "?";
        for (String name : new String[]{"blue", "orange", "red"}) {
            android.graphics.drawable.GradientDrawable d = (android.graphics.drawable.GradientDrawable) AppRun.app().getDrawable(
                    AppRun.app().getResources().getIdentifier("shape_radius_" + name, "drawable", AppRun.app().getPackageName()));
            if (d.getColor().equals(((android.graphics.drawable.GradientDrawable) tv.getBackground()).getColor())) style = name;
        }
        return tv.getText() + "|" + style;
    }

    private static int writes(int io) {
        return HwitManager.getIOWrites(io).size();
    }

    /** The relay was pulsed (1 then 0) after the given number of writes to IO5. */
    private static boolean pulsed(int before) {
        List<Integer> w = HwitManager.getIOWrites(5);
        return w.size() >= before + 2 && w.subList(before, w.size()).containsAll(java.util.Arrays.asList(1, 0))
                && w.get(w.size() - 1) == 0;
    }

    // ---------------------------------------------------------------- jobs

    /** Job 1: a GET gets "use POST"; each kind of LAN input is parsed and reaches the TS host. */
    @Test
    public void lanInputIsParsedAndSentForCheckRight() throws Exception {
        TsHostServer ts = Servers.ts;
        ts.soundPass = "102"; // the read beep is 101
        ts.addPerson(1, "Li Lei").idCard = "110101199003070011";
        ts.addPerson(2, "Han Mei").idCard = "440301198001010022";
        ts.addPerson(3, "Qr").barCode = "QR-7788";
        ts.addPerson(4, "Bar").barCode = "6901234567892";
        launch(TS_ADDR);
        heartbeat();

        assertTrue(http("GET", null, null).contains("\"ResCode\":\"100\""));
        assertEquals("code=0000", postRaw("Temperature:36.8"));
        until("temperature", () -> "36.8".equals(RecognizeActivity._Current_Temperature));

        assertTrue(postCard(idCardJson("110101199003070011", "Li Lei", jpeg(true))).contains("\"IsSuccess\":1"));
        until("json id card", () -> ts.checks.size() == 1);
        postCard(samHex("Han Mei", "440301198001010022"));
        until("sam id card", () -> ts.checks.size() == 2);
        postRaw("vgdecoderesult=QR-7788&&devicenumber=1");
        until("qr code", () -> ts.checks.size() == 3);
        postRaw("{\"BarCodeData\":\"6901234567892\"}");
        until("bar code", () -> ts.checks.size() == 4);
        played.clear();
        postCard("0200000000D4C3B2A100");
        until("ic card beep", () -> played.contains("ts_101"));

        Map<String, String> json = ts.checks.get(0), sam = ts.checks.get(1), qr = ts.checks.get(2), bar = ts.checks.get(3);
        assertEquals("2|110101199003070011|LiLei|36.8", json.get("EventType") + "|" + json.get("IDCardNum")
                + "|" + json.get("PersonName") + "|" + json.get("temperature"));
        assertTrue(json.get("IDCardPhoto").length() > 100);
        assertEquals("2|440301198001010022|Han Mei", sam.get("EventType") + "|" + sam.get("IDCardNum") + "|" + sam.get("PersonName"));
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "440301198001010022.jpg").isFile());
        assertEquals("4|QR-7788", qr.get("EventType") + "|" + qr.get("BarCodeNum"));
        assertEquals("7|6901234567892", bar.get("EventType") + "|" + bar.get("BarCodeNum"));
        run.run(1000);
        assertEquals("an IC card only beeps", 4, ts.checks.size());
        assertTrue(run.crashes.toString(), run.crashes.isEmpty());
    }

    /** Job 2: every 8 s the host's pass-mode flags are taken; the host is told the device's name. */
    @Test
    public void heartbeatTakesThePassModesOfTheTsHost() {
        TsHostServer ts = Servers.ts;
        ts.passModeFace = "0";
        ts.idCardRightMode = "3";
        ts.userNameAddHide = "1";
        launch(TS_ADDR);
        until("pass modes", () -> "3".equals(TsGlobal._ServerConfig_PassMode_IDCard_RightMode));
        assertEquals("0|1|1|1|1", TsGlobal._ServerConfig_PassMode_Face + "|" + TsGlobal._ServerConfig_PassMode_IDCard + "|"
                + TsGlobal._ServerConfig_PassMode_ICCard + "|" + TsGlobal._ServerConfig_PassMode_BarCode + "|" + TsGlobal._UserName_AddHide);
        assertEquals("Front door", ts.devices.get(com.megvii.alibaba.door.util.AppUtil.getDeviceToken()));
        ts.passModeFace = "1";
        long changed = System.currentTimeMillis();
        until("next heartbeat", () -> "1".equals(TsGlobal._ServerConfig_PassMode_Face));
        assertTrue(System.currentTimeMillis() - changed <= 12000);
    }

    /** Job 2: with no TS address, or the TS host down, a recognised person opens the door at once. */
    @Test
    public void withoutTsHostARecognisedPersonOpensTheDoor() {
        launch("");
        int relay = writes(5);
        ((RecognizeActivity) screen).setAuthentication(person(7, "Ann", "J7"), null);
        until("door opened", () -> pulsed(relay));
        assertEquals(1, HwitManager.HwitGetIOValue(1));
        assertEquals("请通行|blue", toast());
        assertTrue(Servers.ts.checks.isEmpty());
    }

    @Test
    public void tsHostDownARecognisedPersonOpensTheDoor() {
        launch(TS_ADDR);
        heartbeat();
        Servers.ts.stop();
        until("heartbeat fails", () -> !RecognizeActivity._Heartbeat_TsHost_State);
        int relay = writes(5);
        ((RecognizeActivity) screen).setAuthentication(person(7, "Ann", "J7"), null);
        until("door opened", () -> pulsed(relay));
        assertEquals(1, HwitManager.HwitGetIOValue(1));
    }

    /**
     * Job 3: the TS host decides: CmdType 1 pulses the relay; MsgStyle 1 lights green, others red;
     * the toast colour follows MsgStyle, 7 shows the health-code dialog; the Sound code plays.
     */
    @Test
    public void checkRightDrivesDoorLightsToastAndTone() throws Exception {
        TsHostServer ts = Servers.ts;
        TsHostServer.Person ann = ts.addPerson(7, "Ann");
        ann.jobNumber = "J7";
        ts.addPerson(8, "Kid").barCode = "HC-8";
        ts.people.get(1).healthCode = true;
        launch(TS_ADDR);
        heartbeat();

        int relay = writes(5);
        ((RecognizeActivity) screen).setAuthentication(person(7, "Ann", "J7"), null);
        until("allowed person", () -> pulsed(relay) && "Ann welcome|blue".equals(toast()));
        Map<String, String> sent = ts.checks.get(0);
        assertEquals("1|7|J7|Ann", sent.get("EventType") + "|" + sent.get("subject_id") + "|" + sent.get("job_number") + "|" + sent.get("PersonName"));
        assertEquals(1, HwitManager.HwitGetIOValue(1));
        assertEquals("ts_101", played.get(played.size() - 1));

        int after = writes(5);
        ((RecognizeActivity) screen).setStrangeMessage();
        until("stranger", () -> "unknown person|red".equals(toast()) && HwitManager.HwitGetIOValue(2) == 1);
        assertEquals("0", ts.checks.get(1).get("subject_id"));
        assertEquals("ts_301", played.get(played.size() - 1));

        postRaw("BarCode:HC-8");
        until("health code", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("入校码正常", ((TextView) d.findViewById(R.id.tv_msg_1)).getText().toString());
        until("door opened", () -> pulsed(after));
    }

    /**
     * Job 4: an ID card in right mode 3 is compared with the face capture at the management host's
     * /compare; over 58 the check goes on (old form, with the score), otherwise a toast.
     */
    @Test
    public void idCardIsComparedWithTheFaceBeforeCheckRight() throws Exception {
        TsHostServer ts = Servers.ts;
        ts.idCardRightMode = "3";
        ts.addPerson(1, "Li").idCard = "110101199003070011";
        launch(TS_ADDR);
        until("right mode", () -> "3".equals(TsGlobal._ServerConfig_PassMode_IDCard_RightMode));

        int relay = writes(5);
        FaceDataManager.mCapturePhotoBytes = jpeg(true); // the face the camera captured
        postCard(idCardJson("110101199003070011", "Li", jpeg(true)));
        until("same person", () -> pulsed(relay));
        int score = Servers.koala.compare.scores.get(0);
        assertTrue(score > 58);
        assertEquals("2|110101199003070011|" + score, ts.checks.get(0).get("EventType") + "|"
                + ts.checks.get(0).get("IDCardNum") + "|" + ts.checks.get(0).get("Confidence"));
        assertEquals(1, HwitManager.HwitGetIOValue(1));

        FaceDataManager.mCapturePhotoBytes = jpeg(false);
        postCard(idCardJson("110101199003070011", "Li", jpeg(true)));
        until("another person", () -> "人证核验未通过|red".equals(toast()));
        assertTrue(Servers.koala.compare.scores.get(1) <= 58);
        assertEquals(1, ts.checks.size());
    }

    /** Job 5: for a recognised person the subject's photo is looked up on the management host. */
    @Test
    public void subjectPhotoIsFetchedFromTheManagementHost() {
        Subject s = new Subject(7, "Ann", "/static/ann.jpg", "", 0, 0, 0, "");
        Servers.koala.putSubject(s, Collections.<String, byte[]>emptyMap());
        Servers.koala.files.put("/static/ann.jpg", jpeg(true));
        launch(TS_ADDR);
        heartbeat();
        ((RecognizeActivity) screen).setAuthentication(person(7, "Ann", "J7"), null);
        until("check right", () -> Servers.ts.checks.size() == 1);
        assertEquals("7", Servers.koala.sent("/api/Users/GetSubjectByID").get(0).param("Subject_ID"));
        assertEquals(1, Servers.koala.sent("/static/ann.jpg").size());
    }
}
