package com.megvii.alibaba.door.tsiai;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hwit.HwitManager;
import com.megvii.alibaba.R;
import com.megvii.alibaba.door.AppRun;
import com.megvii.alibaba.door.data.bean.PersonBean;
import com.megvii.alibaba.door.ui.activity.RecognizeActivity;
import com.megvii.alibaba.stub.Servers;
import com.megvii.alibaba.stub.TsHostServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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

/**
 * What the TS add-on tests share: the stand-in servers, the recognition screen reached from the
 * saved state, LAN input to the app's port 8080, and what the door, lights, toasts and tones show.
 * One test per class: the app's threads of a finished test would outlive it in a shared JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class TsRig {

    static final String TS_ADDR = Servers.TS_HOST;
    /** Raw resource names of the tones played, in order. */
    final List<String> played = Collections.synchronizedList(new ArrayList<String>());
    /** App time that the tests wait for the TS host's answers to show: at least 30 s of real time. */
    static final long TS_WAIT_MS = 150_000;
    com.sun.net.httpserver.HttpServer compareServer;
    @Rule
    public final AppRun run = new AppRun().loggedIn();
    RecognizeActivity screen;

    @Before
    public void setUp() throws Exception {
        // The management host's :8080/compare is served by its stand-in on a port of this run's
        // choosing (the app's own HttpServer holds 8080 here): an HTTP proxy route for that address.
        compareServer = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(Servers.KOALA_HOST, 0), 0);
        compareServer.createContext("/compare", Servers.koala.compare);
        compareServer.start();
        ProxySelector.setDefault(new Route(ProxySelector.getDefault(), compareServer.getAddress()));
        // Tones: the device plays R.raw.ts_* through MediaPlayer; record which one.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            played.add(rawAt(offset));
            return "raw@" + offset;
        });
    }

    @After
    public void tearDown() {
        compareServer.stop(0);
    }

    /** Sends the management host's port 8080 to the compare stand-in; everything else as before. */
    static final class Route extends ProxySelector {
        final ProxySelector system;
        final InetSocketAddress compare;

        Route(ProxySelector system, InetSocketAddress compare) {
            this.system = system;
            this.compare = compare;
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

    static String rawAt(long offset) {
        for (Field f : R.raw.class.getFields()) {
            long at = -1;
            try {
                AssetFileDescriptor fd = AppRun.app().getResources().openRawResourceFd(f.getInt(null));
                at = fd.getStartOffset();
                fd.close();
            } catch (Exception ignored) {
            }
            if (at == offset) return f.getName();
        }
        return "?" + offset;
    }

    /** Saves the TS address as the Account tab does, then reaches the recognition screen. */
    void launch(String tsAddress) {
        if (tsAddress != null) {
            TsConfigUtil.SetConfigValue("TSCONFIG_TsSystemAddr", tsAddress);
        }
        screen = run.launchToRecognition();
    }

    /** Waits until a heartbeat has brought the TS host's flags into TsGlobal. */
    void heartbeat() {
        TsHostServer ts = Servers.ts;
        run.await("heartbeat", TS_WAIT_MS, () -> RecognizeActivity._Heartbeat_TsHost_State && flags().equals(ts.passModeFace + ts.passModeIdCard
                + ts.passModeIcCard + ts.passModeBarCode + ts.idCardRightMode + ts.userNameAddHide));
    }

    static String flags() {
        return TsGlobal._ServerConfig_PassMode_Face + TsGlobal._ServerConfig_PassMode_IDCard + TsGlobal._ServerConfig_PassMode_ICCard
                + TsGlobal._ServerConfig_PassMode_BarCode + TsGlobal._ServerConfig_PassMode_IDCard_RightMode + TsGlobal._UserName_AddHide;
    }

    static String http(String method, String contentType, String body) throws IOException {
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
    static String postCard(String data) throws IOException {
        return http("POST", "application/x-www-form-urlencoded", "IdCardData=" + URLEncoder.encode(data, "UTF-8"));
    }

    /** A scanner or thermometer posting a raw body. */
    static String postRaw(String data) throws IOException {
        return http("POST", "text/plain", data);
    }

    static byte[] jpeg(boolean rising) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int v = (rising ? x + y : 126 - x - y) * 2;
                b.setPixel(x, y, 0xFF000000 | v << 16 | v << 8 | v);
            }
        }
        return TsUtil.Bitmap2Bytes(b);
    }

    static String idCardJson(String num, String name, byte[] photo) {
        return "{\"JsonBase64\":\"1\",\"IdCardNum\":\"" + num + "\",\"IdCardName\":\"" + name
                + "\",\"IdCardPhoto\":\"" + Base64.getEncoder().encodeToString(photo) + "\"}";
    }

    /** A SAM reader's reply: name at 14 and number at 136 (UTF-16LE), WLT photo at 270..1294. */
    static String samHex(String name, String num) {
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

    static PersonBean person(long id, String name, String jobNumber) {
        return new Gson().fromJson("{\"id\":" + id + ",\"name\":\"" + name + "\",\"job_number\":\"" + jobNumber + "\"}",
                PersonBean.class);
    }

    /** The TS toast showing: its text and its style (the colour of the shape_radius_* behind it). */
    static String toast() {
        if (TsToastUtil._toast == null) return null;
        TextView tv = TsToastUtil._toast.getView().findViewById(R.id.tv_toast_msg);
        Object colour = ((GradientDrawable) tv.getBackground()).getColor();
        String[] names = {"blue", "orange", "red"};
        int[] shapes = {R.drawable.shape_radius_blue, R.drawable.shape_radius_orange, R.drawable.shape_radius_red};
        for (int i = 0; i < shapes.length; i++) {
            if (((GradientDrawable) AppRun.app().getDrawable(shapes[i])).getColor().equals(colour)) {
                return tv.getText() + "|" + names[i];
            }
        }
        return tv.getText() + "|?";
    }

    /** Writes so far to the green light (IO1), red light (IO2) and relay (IO5). */
    static int[] mark() {
        return new int[]{HwitManager.getIOWrites(1).size(), HwitManager.getIOWrites(2).size(), HwitManager.getIOWrites(5).size()};
    }

    /** Since the mark: the relay was pulsed (1, then 0). */
    static boolean pulsed(int[] mark) {
        return AppRun.relayPulsedSince(mark[2]);
    }

    /** Since the mark: the light on IO1 (green) or IO2 (red) was switched and is on. */
    static boolean lit(int[] mark, int io) {
        return HwitManager.getIOWrites(io).size() > mark[io - 1] && HwitManager.HwitGetIOValue(io) == 1;
    }
}
