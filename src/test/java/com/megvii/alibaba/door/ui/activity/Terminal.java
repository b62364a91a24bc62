package com.megvii.alibaba.door.ui.activity;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The door terminal's parts as the recognition-screen tests meet them: cameras that deliver frames
 * and, for the tests that listen, the app with sound.
 */
final class Terminal {

    private Terminal() {
    }

    /**
     * The app as the device runs it, with sound: Robolectric's media player plays each of the
     * app's sound files as a 1 s clip. Set before the app starts, since its board manager loads
     * the alarm sound when it is made.
     */
    public static class WithSound extends com.megvii.alibaba.door.core.DoorApplication {
        @Override
        public void onCreate() {
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                    source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
            super.onCreate();
        }
    }

    /**
     * The terminal's cameras: Robolectric's camera that fills the buffers the app hands it (one
     * frame per free buffer, as a real camera does), and keeps the cameras the app opened so a run
     * can make them deliver. The preview size comes from AppRun.cameraPreview().
     */
    @Implements(Camera.class)
    public static class TerminalCamera extends ShadowCamera {
        static final List<Camera> opened = new ArrayList<>();
        private final java.util.ArrayDeque<byte[]> free = new java.util.ArrayDeque<>();

        @Implementation
        protected static Camera open(int id) {
            Camera c = ShadowCamera.open(id);
            synchronized (opened) {
                opened.add(c);
            }
            return c;
        }

        @Implementation
        protected void addCallbackBuffer(byte[] buffer) {
            synchronized (free) {
                free.add(buffer);
            }
        }

        /** Every open, previewing camera fills a free buffer with a grey frame and hands it over. */
        static void frame() {
            List<Camera> cams;
            synchronized (opened) {
                cams = new ArrayList<>(opened);
            }
            for (Camera c : cams) {
                TerminalCamera s = (TerminalCamera) org.robolectric.shadow.api.Shadow.extract(c);
                if (s.isReleased() || !s.isPreviewing()) continue;
                byte[] b;
                synchronized (s.free) {
                    b = s.free.poll();
                }
                if (b == null) continue;
                java.util.Arrays.fill(b, (byte) 128);
                s.invokePreviewCallback(b);
            }
        }
    }
}
