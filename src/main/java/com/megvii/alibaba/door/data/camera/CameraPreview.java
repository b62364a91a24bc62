/*
 * SurfaceView that registers itself as its own holder callback and forwards only surfaceCreated to
 * an optional listener; size changes and destruction are ignored.
 */
package com.megvii.alibaba.door.data.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView preview; tells its listener to start the preview once the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    public interface CameraPreviewListener {
        void onStartPreview();
    }

    private CameraPreviewListener mListener;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering in the constructor is what routes surface events to this view.
        getHolder().addCallback(this);
    }

    public void setListener(CameraPreviewListener listener) {
        mListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Fires on each creation, so also again after the surface is destroyed and rebuilt; a
        // surface created before a listener is set starts nothing.
        if (mListener != null) mListener.onStartPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
