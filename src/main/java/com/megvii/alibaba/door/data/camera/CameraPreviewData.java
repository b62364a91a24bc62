/*
 * Plain holder that keeps a frame's bytes together with its size, rotation and front-camera flag.
 */
package com.megvii.alibaba.door.data.camera;

/**
 * One NV21 preview frame and how it was taken.
 */
public class CameraPreviewData {
    /**
     * The array is kept by reference, not copied.
     */
    public byte[] nv21Data;
    public int width;
    public int height;
    public int rotation;
    public boolean front;

    public CameraPreviewData(byte[] nv21Data, int width, int height, int rotation, boolean front) {
        this.nv21Data = nv21Data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.front = front;
    }
}
