// Stand-in for the FacePass native engine behind megvii.facepass.FacePassNative (libmegface-new, libfacepass,
// libfacepassandroid, absent here). A plain engine, no models: a face is "detected" when the frame's luminance
// varies enough, its rect is the bright region, the track id stays while the rect overlaps the previous one.
// The feature is a 16x16 luminance grid of the face rect; recognition correlates it with the features that
// handleSyncResultData added to the group. No liveness model: the liveness score is always 100.
package com.megvii.alibaba.door.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import megvii.facepass.FacePassException;
import megvii.facepass.FacePassNative;
import megvii.facepass.types.FacePassConfig;
import megvii.facepass.types.FacePassDetectionResult;
import megvii.facepass.types.FacePassFace;
import megvii.facepass.types.FacePassImage;
import megvii.facepass.types.FacePassRecognitionResult;
import megvii.facepass.types.FacePassRecognitionResultType;

@Implements(FacePassNative.class)
public class ShadowFacePassNative {

    /** Search model version of this engine, reported in the sync request JSON. */
    public static final String SEARCH_MODEL = "1";
    private static final int GRID = 16;
    private static final double MIN_STD = 12;

    static class Group {
        long id;
        long version;
        final Map<String, byte[]> faces = new LinkedHashMap<>();
    }

    static class Engine {
        FacePassConfig config;
        Map<String, Group> groups;
        long trackId;
        int[] trackRect;
        boolean messageSent;
    }

    static final Map<Long, Engine> sEngines = new HashMap<>();
    private static final Map<String, Map<String, Group>> sDatabases = new HashMap<>();
    private static long sNextHandle = 1;
    private static long sNextTrackId = 1;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean initSDK() {
        return true;
    }

    /** Opens (or creates) facepass.db under the config's fileRootPath; its groups live in memory. */
    @Implementation
    protected static synchronized long initHandle(FacePassConfig config) {
        File db = new File(config.fileRootPath, "facepass.db");
        try {
            if (db.createNewFile()) {
                sDatabases.remove(db.getPath());
            }
        } catch (IOException e) {
            return 0;
        }
        Engine engine = new Engine();
        engine.config = config;
        engine.groups = sDatabases.get(db.getPath());
        if (engine.groups == null) {
            engine.groups = new LinkedHashMap<>();
            sDatabases.put(db.getPath(), engine.groups);
        }
        sEngines.put(sNextHandle, engine);
        return sNextHandle++;
    }

    @Implementation
    protected static synchronized boolean setConfig(long handle, FacePassConfig config) {
        Engine engine = sEngines.get(handle);
        if (engine == null) {
            return false;
        }
        engine.config = config;
        return true;
    }

    @Implementation
    protected static boolean setIRConfig(long handle, double min, double max, double porai, double poral, double poras) {
        return sEngines.containsKey(handle);
    }

    @Implementation
    protected static synchronized void release(long handle) {
        sEngines.remove(handle);
    }

    @Implementation
    protected static synchronized void reset(long handle) {
        Engine engine = sEngines.get(handle);
        if (engine != null) {
            engine.trackRect = null;
        }
    }

    /** Lets the track give a new message (a new recognition attempt). */
    @Implementation
    protected static synchronized void resetMessage(long handle, long trackId) {
        Engine engine = sEngines.get(handle);
        if (engine != null && engine.trackId == trackId) {
            engine.messageSent = false;
        }
    }

    @Implementation
    protected static void decodeResponseVirtual(long handle, long trackId) {
    }

    @Implementation
    protected static synchronized FacePassDetectionResult feedFrame(long handle, byte[] image, int width, int height,
            int orientation, int format) {
        Engine engine = sEngines.get(handle);
        byte[] luma = luminance(image, width, height, format);
        int[] rect = engine == null ? null : detect(luma, width, height);
        if (rect == null) {
            if (engine != null) {
                engine.trackRect = null;
            }
            return new FacePassDetectionResult(new byte[0], new FacePassFace[0], new FacePassImage[0]);
        }
        if (engine.trackRect == null || !overlaps(engine.trackRect, rect)) {
            engine.trackId = sNextTrackId++;
            engine.messageSent = false;
        }
        engine.trackRect = rect;
        FacePassFace face = new FacePassFace(engine.trackId, rect[0], rect[1], rect[2], rect[3], 0f, 0f, 0f, 0f);
        FacePassImage faceImage;
        try {
            faceImage = new FacePassImage(image, width, height, orientation, format, engine.trackId);
        } catch (FacePassException e) {
            throw new IllegalArgumentException(e);
        }
        byte[] message = new byte[0];
        int brightness = mean(luma, width, rect);
        FacePassConfig config = engine.config;
        if (!engine.messageSent && Math.min(rect[2] - rect[0], rect[3] - rect[1]) >= config.faceMinThreshold
                && brightness >= config.lowBrightnessThreshold && brightness <= config.highBrightnessThreshold) {
            engine.messageSent = true;
            message = ByteBuffer.allocate(8 + 16 + GRID * GRID).putLong(engine.trackId)
                    .putInt(rect[0]).putInt(rect[1]).putInt(rect[2]).putInt(rect[3])
                    .put(grid(luma, width, rect)).array();
        }
        return new FacePassDetectionResult(message, new FacePassFace[]{face}, new FacePassImage[]{faceImage});
    }

    /** Keeps the face when the IR frame is not flat inside the face rect (a screen or photo shows none). */
    @Implementation
    protected static FacePassDetectionResult IRfilter(long handle, byte[] image, int width, int height,
            int orientation, int format, byte[] message) {
        ByteBuffer msg = ByteBuffer.wrap(message);
        long trackId = message.length >= 24 ? msg.getLong() : -1;
        int[] rect = trackId == -1 ? null : new int[]{
                Math.max(0, msg.getInt()), Math.max(0, msg.getInt()), Math.min(width, msg.getInt()), Math.min(height, msg.getInt())};
        if (rect != null && rect[2] > rect[0] && rect[3] > rect[1] && std(luminance(image, width, height, format), width, rect) >= MIN_STD) {
            FacePassFace face = new FacePassFace(trackId, rect[0], rect[1], rect[2], rect[3], 0f, 0f, 0f, 0f);
            return new FacePassDetectionResult(message, new FacePassFace[]{face}, new FacePassImage[0], false);
        }
        return new FacePassDetectionResult(new byte[0], new FacePassFace[0], new FacePassImage[0], true);
    }

    @Implementation
    protected static synchronized FacePassRecognitionResult[] recognize(long handle, String groupName, byte[] message) {
        Engine engine = sEngines.get(handle);
        Group group = engine == null ? null : engine.groups.get(groupName);
        if (group == null || message.length != 8 + 16 + GRID * GRID) {
            return new FacePassRecognitionResult[0];
        }
        long trackId = ByteBuffer.wrap(message).getLong();
        byte[] feature = new byte[GRID * GRID];
        System.arraycopy(message, 24, feature, 0, feature.length);
        String best = "";
        float bestScore = 0;
        for (Map.Entry<String, byte[]> face : group.faces.entrySet()) {
            float score = similarity(feature, face.getValue());
            if (score > bestScore) {
                bestScore = score;
                best = face.getKey();
            }
        }
        FacePassConfig config = engine.config;
        int type = bestScore >= config.searchThreshold ? FacePassRecognitionResultType.RECOG_OK
                : FacePassRecognitionResultType.RECOG_SEARCH_LOW_SCORE;
        return new FacePassRecognitionResult[]{new FacePassRecognitionResult(best.getBytes(), type, trackId,
                bestScore, config.searchThreshold, 100f, config.livenessThreshold)};
    }

    /**
     * The feature this engine computes for the largest face of a frame (luminance plane, e.g. the Y plane
     * of NV21), or null when it sees no face. Servers and tests use it to enrol a face.
     */
    public static byte[] featureOf(byte[] luma, int width, int height) {
        int[] rect = detect(luma, width, height);
        return rect == null ? null : grid(luma, width, rect);
    }

    static float similarity(byte[] a, byte[] b) {
        if (a == null || b == null || a.length != b.length) {
            return 0;
        }
        double ma = 0, mb = 0;
        for (int i = 0; i < a.length; i++) {
            ma += a[i] & 0xFF;
            mb += b[i] & 0xFF;
        }
        ma /= a.length;
        mb /= b.length;
        double ab = 0, aa = 0, bb = 0;
        for (int i = 0; i < a.length; i++) {
            double da = (a[i] & 0xFF) - ma;
            double db = (b[i] & 0xFF) - mb;
            ab += da * db;
            aa += da * da;
            bb += db * db;
        }
        return aa == 0 || bb == 0 ? 0 : (float) Math.max(0, 100 * ab / Math.sqrt(aa * bb));
    }

    private static byte[] luminance(byte[] image, int width, int height, int format) {
        if (format != 2) {
            return image;
        }
        byte[] luma = new byte[width * height];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = (byte) (((image[i * 3] & 0xFF) + (image[i * 3 + 1] & 0xFF) + (image[i * 3 + 2] & 0xFF)) / 3);
        }
        return luma;
    }

    /** The bounding box {left, top, right, bottom} of the pixels brighter than mean + std/2, or null. */
    private static int[] detect(byte[] luma, int width, int height) {
        int[] all = {0, 0, width, height};
        double mean = mean(luma, width, all);
        double std = std(luma, width, all);
        if (std < MIN_STD) {
            return null;
        }
        int step = Math.max(1, Math.max(width, height) / 256);
        int[] rect = {width, height, 0, 0};
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                if ((luma[y * width + x] & 0xFF) > mean + std / 2) {
                    rect[0] = Math.min(rect[0], x);
                    rect[1] = Math.min(rect[1], y);
                    rect[2] = Math.max(rect[2], x + step);
                    rect[3] = Math.max(rect[3], y + step);
                }
            }
        }
        rect[2] = Math.min(rect[2], width);
        rect[3] = Math.min(rect[3], height);
        return rect[2] - rect[0] >= GRID && rect[3] - rect[1] >= GRID ? rect : null;
    }

    private static int mean(byte[] luma, int width, int[] rect) {
        long sum = 0;
        int n = 0;
        int step = Math.max(1, Math.max(rect[2] - rect[0], rect[3] - rect[1]) / 256);
        for (int y = rect[1]; y < rect[3]; y += step) {
            for (int x = rect[0]; x < rect[2]; x += step) {
                sum += luma[y * width + x] & 0xFF;
                n++;
            }
        }
        return n == 0 ? 0 : (int) (sum / n);
    }

    private static double std(byte[] luma, int width, int[] rect) {
        double mean = mean(luma, width, rect);
        double sum = 0;
        int n = 0;
        int step = Math.max(1, Math.max(rect[2] - rect[0], rect[3] - rect[1]) / 256);
        for (int y = rect[1]; y < rect[3]; y += step) {
            for (int x = rect[0]; x < rect[2]; x += step) {
                double d = (luma[y * width + x] & 0xFF) - mean;
                sum += d * d;
                n++;
            }
        }
        return n == 0 ? 0 : Math.sqrt(sum / n);
    }

    private static byte[] grid(byte[] luma, int width, int[] rect) {
        byte[] feature = new byte[GRID * GRID];
        int w = rect[2] - rect[0];
        int h = rect[3] - rect[1];
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                int[] cell = {rect[0] + gx * w / GRID, rect[1] + gy * h / GRID,
                        rect[0] + (gx + 1) * w / GRID, rect[1] + (gy + 1) * h / GRID};
                feature[gy * GRID + gx] = (byte) mean(luma, width, cell);
            }
        }
        return feature;
    }

    private static boolean overlaps(int[] a, int[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }
}
