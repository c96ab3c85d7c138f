package com.lanleria.nexcamera.utils;

import java.nio.ByteBuffer;

/**
 * Java side of the native rendering bridge (NexCameraBridge, loaded by NexCamera), which hands
 * camera frames and dewarp parameters to the Unity renderer.
 */
public class RenderingPlugin {

    /**
     * Tells the renderer whether the frames come from a front-facing camera.
     */
    public static native void setDeviceStatus(boolean isFrontFacing);

    /**
     * Copies one YUV_420_888 frame for the full output. Returns false when it could not be taken.
     */
    public static native boolean prepareOutputFrame(int width, int height, ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int pixelStride0, int pixelStride1, int rowStride0, int rowStride1, long timestamp);

    /**
     * Same as prepareOutputFrame, for one window band of height / numberOfWindows rows.
     */
    public static native boolean prepareWindowFrame(int width, int height, ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int pixelStride0, int pixelStride1, int rowStride0, int rowStride1, long timestamp);

    /**
     * Reports a finished frame with its dewarp parameters; a failed capture gives -1 and null.
     */
    public static native void finishFrame(long timestamp, float[] dewarpParam, int numElement);

    public static native void setNativeSurfaceTextureSize(int width, int height);

    public static native void releaseNativeSurfaceTexture();
}
