/*
 * Pairs one RGB frame with one infrared frame and queues the pair for a consumer. The first frame
 * of each kind is held until its counterpart arrives, and later frames of the same kind are
 * dropped meanwhile. init must run before the first pair forms, and takeComplexFrame blocks until
 * a pair is available.
 */
package com.megvii.alibaba.door.data.camera;

import android.util.Pair;

import java.util.concurrent.ArrayBlockingQueue;

public class ComplexFrameManager {

    private ArrayBlockingQueue<Pair<CameraPreviewData, CameraPreviewData>> complexFrameQueue;
    private CameraPreviewData rgbFrameBuffer = null;
    private CameraPreviewData infraFrameBuffer = null;

    private void makeComplexFrame() {
        if (rgbFrameBuffer == null ||infraFrameBuffer==null){
            return;
        }
        // The queue holds at most 2 pairs; when it is full the new pair is discarded, yet both
        // buffers are still cleared.
        if (complexFrameQueue.remainingCapacity() > 0) {
            complexFrameQueue.offer(new Pair<CameraPreviewData, CameraPreviewData>(rgbFrameBuffer,infraFrameBuffer));
        }
        rgbFrameBuffer = null;
        infraFrameBuffer = null;
    }

    public void init() {
        complexFrameQueue = new ArrayBlockingQueue<>(2);
    }


    public void addRgbFrame(CameraPreviewData cameraPreviewData) {
        // Both add methods lock on this object, so a pair is never built from a half-updated
        // buffer.
        synchronized (this) {
            if (rgbFrameBuffer == null) {
                rgbFrameBuffer = cameraPreviewData;
            }
            makeComplexFrame();
        }
    }
    public void addInfraFrame(CameraPreviewData cameraPreviewData) {
        synchronized (this) {
            if (infraFrameBuffer == null) {
                infraFrameBuffer = cameraPreviewData;
            }
            makeComplexFrame();
        }
    }

    public Pair<CameraPreviewData, CameraPreviewData> takeComplexFrame() throws InterruptedException {
        return complexFrameQueue.take();
    }
}
