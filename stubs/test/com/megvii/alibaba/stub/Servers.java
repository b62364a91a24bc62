// Stands in for the network the app reaches: starts and stops the three in-memory server stand-ins
// (management server, recognition box, TS access host) on loopback, with the request parsing they share.
package com.megvii.alibaba.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Management server on 127.0.0.2 ports 80 and 81 (the app's host is "http://127.0.0.2"), recognition
 * box on 127.0.0.3:8866 (BoxBean address "127.0.0.3"), TS host on 127.0.0.4:80 (TS address "127.0.0.4"),
 * second record server on 127.0.0.5:80 (Record host "http://127.0.0.5/records").
 */
public final class Servers {
    public static final String KOALA_HOST = "127.0.0.2";
    public static final String BOX_HOST = "127.0.0.3";
    public static final String TS_HOST = "127.0.0.4";
    public static final String RECORD_HOST = "127.0.0.5";
    public static final Gson GSON = new Gson();

    public static KoalaServer koala;
    public static BoxServer box;
    public static TsHostServer ts;
    public static RecordHostServer recordHost;

    private Servers() {
    }

    public static synchronized void start() throws IOException {
        if (koala != null) return;
        koala = new KoalaServer();
        box = new BoxServer(BOX_HOST);
        ts = new TsHostServer();
        recordHost = new RecordHostServer();
        koala.listen(KOALA_HOST, 80);
        koala.listen(KOALA_HOST, 81);
        box.listen(BOX_HOST, 8866);
        ts.listen(TS_HOST, 80);
        recordHost.listen(RECORD_HOST, 80);
    }

    public static synchronized void stop() {
        for (Base b : new Base[]{koala, box, ts, recordHost}) if (b != null) b.stop();
        koala = null;
        box = null;
        ts = null;
        recordHost = null;
    }

    /** What a request carried: kept by each server in {@link Base#requests}. */
    public static final class Req {
        public final String method, path, query, contentType, cookie;
        public final byte[] body;
        public final int port;
        /** File names of the multipart parts read by {@link #form()}, by field name. */
        public final Map<String, String> filenames = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            query = ex.getRequestURI().getRawQuery();
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            cookie = ex.getRequestHeaders().getFirst("Cookie");
            port = ex.getLocalAddress().getPort();
            body = readAll(ex.getRequestBody());
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            return new JsonParser().parse(text()).getAsJsonObject();
        }

        public String param(String name) {
            return decode(query).get(name);
        }

        /** Form fields of a urlencoded or multipart body, as bytes. */
        public Map<String, byte[]> form() {
            Map<String, byte[]> out = new LinkedHashMap<>();
            if (contentType != null && contentType.startsWith("multipart/")) {
                byte[] sep = ("--" + contentType.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1"))
                        .getBytes(StandardCharsets.ISO_8859_1);
                int i = indexOf(body, sep, 0);
                while (i >= 0) {
                    int head = i + sep.length + 2;
                    int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
                    int next = indexOf(body, sep, head);
                    if (headEnd < 0 || next < 0) break;
                    String h = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
                    String name = h.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                    out.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
                    if (h.contains("filename=\"")) filenames.put(name, h.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                    i = next;
                }
            } else {
                for (Map.Entry<String, String> e : decode(text()).entrySet()) {
                    out.put(e.getKey(), e.getValue().getBytes(StandardCharsets.UTF_8));
                }
            }
            return out;
        }

        public Map<String, String> fields() {
            Map<String, String> out = new LinkedHashMap<>();
            for (Map.Entry<String, byte[]> e : form().entrySet()) {
                out.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
            }
            return out;
        }

        @Override
        public String toString() {
            return method + " :" + port + path + (query == null ? "" : "?" + query) + " " + body.length + "B";
        }
    }

    /** A reply: status, content type, body bytes and extra headers. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public Reply header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    /** One stand-in: keeps every request, answers from its state under its own lock. */
    public abstract static class Base implements HttpHandler {
        public final List<Req> requests = Collections.synchronizedList(new ArrayList<Req>());
        private final List<HttpServer> servers = new ArrayList<>();

        protected abstract Reply serve(Req q) throws Exception;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            Reply r;
            try {
                Req q = new Req(ex);
                requests.add(q);
                synchronized (this) {
                    r = serve(q);
                }
            } catch (Exception e) {
                r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
            if (r.type != null) ex.getResponseHeaders().set("Content-Type", r.type);
            boolean empty = r.body == null || r.body.length == 0;
            ex.sendResponseHeaders(r.status, empty ? -1 : r.body.length);
            if (!empty) {
                OutputStream os = ex.getResponseBody();
                os.write(r.body);
                os.close();
            }
            ex.close();
        }

        public void listen(String host, int port) throws IOException {
            HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 0);
            s.createContext("/", this);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-" + host + ":" + port);
                t.setDaemon(true);
                return t;
            }));
            s.start();
            servers.add(s);
        }

        public void stop() {
            for (HttpServer s : servers) s.stop(0);
            servers.clear();
        }

        /** The requests received on a path, oldest first. */
        public List<Req> sent(String path) {
            List<Req> out = new ArrayList<>();
            synchronized (requests) {
                for (Req q : requests) if (q.path.equals(path)) out.add(q);
            }
            return out;
        }
    }

    public static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply empty(int status) {
        return new Reply(status, null, null);
    }

    public static Map<String, String> decode(String s) {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        try {
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                out.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return out;
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Likeness of two images, 0..100: equal bytes give 100; otherwise the correlation of their
     * 32x32 grey thumbnails (images ImageIO can't read give 0).
     */
    public static int similarity(byte[] a, byte[] b) {
        if (a == null || b == null) return 0;
        if (Arrays.equals(a, b)) return 100;
        double[] x = thumb(a), y = thumb(b);
        if (x == null || y == null) return 0;
        double mx = 0, my = 0, sxy = 0, sxx = 0, syy = 0;
        for (int i = 0; i < x.length; i++) {
            mx += x[i] / x.length;
            my += y[i] / y.length;
        }
        for (int i = 0; i < x.length; i++) {
            sxy += (x[i] - mx) * (y[i] - my);
            sxx += (x[i] - mx) * (x[i] - mx);
            syy += (y[i] - my) * (y[i] - my);
        }
        if (sxx == 0 || syy == 0) return sxx == syy && mx == my ? 100 : 0;
        return (int) Math.round(Math.max(0, sxy / Math.sqrt(sxx * syy)) * 100);
    }

    private static double[] thumb(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null) return null;
            double[] out = new double[32 * 32];
            for (int i = 0; i < out.length; i++) {
                int rgb = img.getRGB((i % 32) * img.getWidth() / 32, (i / 32) * img.getHeight() / 32);
                out[i] = ((rgb >> 16 & 255) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114) / 1000.0;
            }
            return out;
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
