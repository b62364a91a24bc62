package com.megvii.alibaba.door.data.bean;

import com.megvii.alibaba.door.data.camera.CameraPreviewData;
import com.megvii.alibaba.door.util.LogUtils;

import megvii.facepass.types.FacePassDetectionResult;

/**
 * Records one recognition attempt: the detection result, start and end timestamps for the
 * feed-frame, IR-filter and recognize stages, a track id, a message and a result code. Instances
 * are created only through newInstance, and each creation bumps a class-wide counter. log() turns
 * each start/end pair into a duration and prints it together with the raw values.
 */
public class FaceRecognizeBean {

    private static final String TAG = "FaceRecognizeBean";
    public FacePassDetectionResult detectionResult;
    public long startFeedFrame;
    public long endFeedFrameTime;
    public long startIRFilterTime;
    public long endIRFilterTime;
    public long startRecognizeTime;
    public long endRecognizeTime;
    public long trackId;
    public String message;
    public int boxRecognizeCode;
    public CameraPreviewData IRCameraPreviewData;

    /**
     * Shared by all instances rather than stored per instance. It starts at -1, so after three
     * newInstance calls it reads 2, and log() prints that current count for every instance.
     */
    public static long id = -1;

    /**
     * Private, so newInstance is the only way to create an instance and every creation goes
     * through the counter increment.
     */
    private FaceRecognizeBean() {
        id++;
    }

    public static FaceRecognizeBean newInstance(){
        return new FaceRecognizeBean();
    }

    public void log() {
        try {
            // Durations are end minus start. For example, start 100 and end 130 give 30, while a
            // stage whose fields were never set gives 0 - 0 = 0.
            long feedFrameTime = endFeedFrameTime - this.startFeedFrame;
            long irFilterTime = endIRFilterTime - startIRFilterTime;
            long recognizeTime = endRecognizeTime - startRecognizeTime;
            // "message:" and "boxRecognizeCode:" are joined with no newline between them, so both
            // appear on one log line.
            LogUtils.d(TAG, "ID:" + id
                    + "\n" + "TrackID:" + trackId
                    + "\n" + "StartFeedFrameTime:" + this.startFeedFrame
                    + "\n" + "endFeedFrameTime:" + this.endFeedFrameTime
                    + "\n" + "StartIRFilterTime:" + this.startIRFilterTime
                    + "\n" + "EndIRFilterTime:" + this.endIRFilterTime
                    + "\n" + "StartRecognizeTime:" + this.startRecognizeTime
                    + "\n" + "EndRecognizeTime:" + this.endRecognizeTime
                    + "\n" + "FeedFrameTime:" + feedFrameTime
                    + "\n" + "IRFilterTime:" + irFilterTime
                    + "\n" + "RecognizeTime:" + recognizeTime
                    + "\n" + "message:" + message
                    + "boxRecognizeCode:" + boxRecognizeCode);
        } catch (Exception e) {
            // Any exception raised while building the log line is printed rather than passed to
            // the caller.
            e.printStackTrace();
        }
    }

}
