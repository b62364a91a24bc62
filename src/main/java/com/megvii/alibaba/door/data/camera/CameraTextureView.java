package com.megvii.alibaba.door.data.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * Camera preview surface. Once the camera is ready and the SurfaceTexture is available, whichever
 * comes last, it calls the listener's onStartPreview so the camera can take the texture.
 */
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface CameraPreviewListener {
        void onStartPreview();
    }

    private CameraPreviewListener mListener;
    private volatile boolean mCameraReady;

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(CameraPreviewListener listener) {
        mListener = listener;
    }

    /**
     * Called on the main thread after the camera is opened.
     */
    public void onCameraReady() {
        mCameraReady = true;
        if (isAvailable()) startPreview();
    }

    /**
     * The camera was released; wait for the next onCameraReady.
     */
    public void onPause() {
        mCameraReady = false;
    }

    private void startPreview() {
        if (mListener != null) mListener.onStartPreview();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mCameraReady) startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
