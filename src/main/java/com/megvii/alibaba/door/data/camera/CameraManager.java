/*
 * Opens a front or back camera, configures it for NV21 preview at a requested size, and hands each
 * preview frame to one listener as a copied CameraPreviewData. open does the work: it releases any
 * earlier camera, opens by id, sets the display rotation and preview size, and queues two reusable
 * callback buffers. It then posts preview start to the main thread, and release undoes all of
 * this. A CameraTextureView or CameraPreview set beforehand is hooked up through listeners, so the
 * camera is bound to its surface when that view starts preview.
 */
package com.megvii.alibaba.door.data.camera;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.megvii.alibaba.door.data.device.JWDeviceHandler;
import com.megvii.alibaba.door.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraManager implements CameraPreview.CameraPreviewListener {

    private static final String TAG = "CameraManager";

    /**
     * Fixed preview dimensions; open itself uses manualWidth and manualHeight, not these.
     */
    public static final int SIZE_PREVIEW_WIDTH = 1280;
    public static final int SIZE_PREVIEW_HEIGHT = 960;

    protected boolean front = false;
    protected Camera camera = null;
    protected int cameraId = -1;
    protected SurfaceHolder surfaceHolder = null;
    private CameraPreview cameraPreview;
    private CameraListener listener = null;
    /**
     * Written under the lock in open and release but read without it in the two-argument open and
     * in getCameraState; volatile makes those unlocked reads see the latest value.
     */
    private volatile CameraState state = CameraState.IDEL;

    private CameraTextureView mCameraTextureView;
    private SurfaceTexture mSurfaceTexture;
    private int manualWidth;
    private int manualHeight;
    private int previewDegreen = 0;

    /**
     * The size the camera reports after its parameters are applied; the frame callbacks use it to
     * label each frame's dimensions.
     */
    private Camera.Size previewSize = null;

    /**
     * When the texture view reports that its preview started, the camera's output is pointed at
     * that view's SurfaceTexture; failures are only printed, leaving preview without a target.
     */
    private CameraTextureView.CameraPreviewListener mCameraPreviewListener = new CameraTextureView.CameraPreviewListener() {
        @Override
        public void onStartPreview() {
            mSurfaceTexture = mCameraTextureView.getSurfaceTexture();
            try {
                camera.setPreviewTexture(mSurfaceTexture);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    public interface CameraListener {

        void onPictureTaken(CameraPreviewData image);
    }

    public enum CameraState {
        IDEL, OPENING, OPENED
    }



    /**
     * Runs with the object lock held. If state is still OPENING, the call resets it to IDEL and
     * returns false instead of opening. It returns true only after the camera is opened,
     * configured and preview start has been posted; every failure path returns false with state
     * back at IDEL.
     */
    public synchronized boolean open(WindowManager windowManager) {

        if (CameraState.OPENING == state) {
            state = CameraState.IDEL;
            return false;
        }

        // 若未释放，先释放
        if (camera != null) {
            // An old camera is stopped, detached from callbacks and released before reopening; the
            // one-second sleep happens with the lock held, so other synchronized calls wait too.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            camera = null;
        }

        state = CameraState.OPENING;

        // 打开摄像头
        cameraId = front ? 1 : 0;
        // Id 1 is used for the front camera and 0 otherwise. On failure it retries once if the
        // device reports any camera; if both attempts fail, cameraId becomes -1 and camera becomes
        // null.
        try {
            camera = Camera.open(cameraId);
        } catch (Exception ex) {
            if (Camera.getNumberOfCameras() > 0) {
                try {
                    camera = Camera.open(cameraId);
                } catch (Exception ex1) {

                    LogUtils.d("TAG_CAMERA", "open camera error !  cameraId =" + cameraId);
                    ex1.printStackTrace();
                    cameraId = -1;
                    camera = null;
                }
            } else {
                LogUtils.d("TAG_CAMERA", "open camera error ! ");


                cameraId = -1;
                camera = null;
            }

        }

        // Catches both failed-open paths above.
        if (camera == null) {
            state = CameraState.IDEL;
            return false;
        }

        // 调整预览角度
        int previewRotation;

        // Example: a back camera mounted at 90 degrees with the display at ROTATION_0 gives (90 -
        // 0 + 360) % 360 = 90.
        previewRotation = getDisplayOrientation(windowManager);

        // Both branches take the value modulo 360, which leaves the 0 to 359 result from
        // getDisplayOrientation unchanged for either id.
        if (0 == cameraId) {
            previewRotation = previewRotation % 360;

        } else {
            previewRotation = previewRotation % 360;

        }

        camera.setDisplayOrientation(previewRotation);

        // 设置预览大小

        Camera.Parameters param = camera.getParameters();
        List<Camera.Size> sizeList = param.getSupportedPreviewSizes();


        // The requested manualWidth x manualHeight must appear exactly in the supported list; if
        // no size has been set, the fields are still 0, nothing matches, and this failure path is
        // taken.
        boolean isSupportSize = isCameraSupportPreviewSize(manualWidth, manualHeight, sizeList);
        if (!isSupportSize) {
            LogUtils.d("TAG_CAMERA", (front ? "IR not support" : "RGB not support ") + manualWidth + "x" + manualHeight + " preview size");
            // On an unsupported size the matching sensor is power-cycled through reStartCamera and
            // false is returned, so the caller has to call open again.
            reStartCamera(front);
            state = CameraState.IDEL;
            return false;
        }

        if (manualHeight > 0 && manualWidth > 0) {
            param.setPreviewSize(manualWidth, manualHeight);
        }

        // 设置预览数据格式
        param.setPreviewFormat(ImageFormat.NV21);

        // NV21 is applied together with the size, so the buffer computed below matches what the
        // camera delivers.
        camera.setParameters(param);

        // 设置预览回调
        PixelFormat pixelinfo = new PixelFormat();
        int pixelformat = camera.getParameters().getPreviewFormat();
        PixelFormat.getPixelFormatInfo(pixelformat, pixelinfo);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size sz = parameters.getPreviewSize();
        // The buffer length follows from the applied size and the format's bits per pixel: 1280 x
        // 960 in NV21 (12 bits per pixel) gives 1280 * 960 * 12 / 8 = 1,843,200 bytes.
        int bufSize = sz.width * sz.height * pixelinfo.bitsPerPixel / 8;
        // Two buffers are queued so the camera can fill one while the other is being handled; with
        // setPreviewCallbackWithBuffer, frames arrive only in queued buffers.
        camera.addCallbackBuffer(new byte[bufSize]);
        camera.addCallbackBuffer(new byte[bufSize]);
        previewSize = sz;
        // Each frame is cloned before it goes to the listener, then the original array is queued
        // back to the camera; without that re-queue the two buffers run out and frames stop
        // arriving.
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (listener != null) {
                    listener.onPictureTaken(new CameraPreviewData(data.clone(), previewSize.width, previewSize.height, previewDegreen, front));
                }
                if (camera != null) {
                    camera.addCallbackBuffer(data);
                }
            }
        });


        // Posted to the main looper, so it runs after open has returned; the view is notified
        // before preview starts, and the null check covers a release that happened in between.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null != mCameraTextureView) {
                    mCameraTextureView.onCameraReady();
                }
                try {
                    if (null != camera) {
                        camera.startPreview();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Camera errors are only logged with the camera id; state is not changed here.
        camera.setErrorCallback(new Camera.ErrorCallback() {
            @Override
            public void onError(int error, Camera camera) {
                LogUtils.d("TAG_CAMERA", "CameraError: " + error + " CameraId=" + cameraId);
            }
        });
        state = CameraState.OPENED;
        return true;

    }

    /**
     * Combines the sensor's mounting angle with the current display rotation. For a front camera
     * the sum is inverted to offset mirroring: orientation 270 at ROTATION_0 gives (270 + 0) % 360
     * = 270, then (360 - 270) % 360 = 90. For a back camera the display angle is subtracted, with
     * 360 added so the result stays non-negative.
     */
    private int getDisplayOrientation(WindowManager windowManager) {
        int previewRotation;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reads cameraId, so it must run after open has chosen an id.
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            previewRotation = (info.orientation + degrees) % 360;
            previewRotation = (360 - previewRotation) % 360; // compensate the
            // mirror
        } else { // back-facing
            previewRotation = (info.orientation - degrees + 360) % 360;
        }
        return previewRotation;
    }

    /**
     * Records the facing and delegates; this OPENING check runs without the lock, so the locked
     * check in open still applies.
     */
    public boolean open(WindowManager windowManager, boolean front) {
        if (state == CameraState.OPENING) {
            return false;
        }

        this.front = front;
        return open(windowManager);
    }

    /**
     * Stores the requested preview size, which persists for later opens, then delegates; the
     * nested synchronized call re-enters the same lock.
     */
    public synchronized boolean open(WindowManager windowManager, boolean front, int manulWidth, int manulHeight) {
        if (state == CameraState.OPENING) {
            return false;
        }


        this.manualWidth = manulWidth;
        this.manualHeight = manulHeight;
        this.front = front;
        return open(windowManager);
    }

    /**
     * 关闭当前的摄像头，释放资源
     */
    public synchronized void release() {
        // Does nothing when no camera is held; otherwise state becomes IDEL before teardown, and
        // camera exceptions are printed so the reference is still cleared.
        if (camera != null) {
            state = CameraState.IDEL;
            try {
                camera.stopPreview();
                camera.setPreviewCallback(null);
                camera.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            camera = null;
        }
    }

    /**
     * Drops only the listener and view references; the camera itself is released by release().
     */
    public void finalRelease() {
        this.listener = null;
        mCameraTextureView = null;
        surfaceHolder = null;
    }

    /**
     * Registers this object as the preview's listener, so onStartPreview runs when that view
     * starts preview.
     */
    public void setPreviewDisplay(CameraPreview cameraPreview) {
        this.cameraPreview = cameraPreview;
        this.surfaceHolder = cameraPreview.getHolder();
        cameraPreview.setListener(this);
    }

    /**
     * Must be set before open for the posted onCameraReady call to reach the view.
     */
    public void setTextureView(CameraTextureView cameraTextureView) {
        mCameraTextureView = cameraTextureView;
        mCameraTextureView.setListener(mCameraPreviewListener);
    }

    /**
     * Replaces all metering areas with the single given area; it is ignored when no camera is
     * open, and parameter errors are printed and swallowed.
     */
    public void setMeteringAreas( Camera.Area meteringAreas) {
        if (null == camera) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Area> meteringAreas1 = new ArrayList<>();
            meteringAreas1.add(meteringAreas);
            parameters.setMeteringAreas(meteringAreas1);
            camera.setParameters(parameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * Reinstalls the same clone-and-requeue frame callback as open, replacing the one set there;
     * it reads camera directly, so a camera must already be open.
     */
    @Override
    public void onStartPreview() {

        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (listener != null) {
                    listener.onPictureTaken(new CameraPreviewData(data.clone(), previewSize.width, previewSize.height, previewDegreen, front));
                }
                camera.addCallbackBuffer(data);
            }
        });

    }

    public CameraState getCameraState() {
        return this.state;
    }

    /**
     * A linear scan for an exact width and height match; an empty list returns false.
     */
    public boolean isCameraSupportPreviewSize(int width, int height, List<Camera.Size> sizes){
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if(size.width==width&&size.height==height){
                return true;
            }
        }
        return false;
    }

    /**
     * Power-cycles the IR camera when isFront is true and the RGB camera otherwise, with a 150 ms
     * pause on the calling thread between off and on.
     */
    public void reStartCamera(boolean isFront){
        if(isFront){
            JWDeviceHandler.setIRCameraPowerOff();
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            JWDeviceHandler.setIRCameraPowerOn();
        }else {
            JWDeviceHandler.setRGBCameraPowerOff();
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            JWDeviceHandler.setRGBCameraPowerOn();
        }
    }
}
