/*
 * Wraps a GL texture id from the renderer in a SurfaceTexture with the requested buffer size, and
 * hands the Surface built over it to the listener as soon as it exists. createSurface must run
 * before release, because release uses both objects that createSurface makes. getTextureId returns
 * 0 until createSurface has stored an id.
 */
package com.lanleria.nexcamera;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A SurfaceTexture on the renderer's texture id, handed on as a Surface the camera can draw into.
 */
public class NativeCamSurfaceTexture {
    private final OnSurfaceCreateListener listener;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private Surface surface;

    public NativeCamSurfaceTexture(OnSurfaceCreateListener listener) {
        this.listener = listener;
    }

    public void createSurface(int width, int height, int textureId) {
        this.textureId = textureId;
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(width, height);
        surface = new Surface(surfaceTexture);
        listener.OnSurfaceCreated(surface);
    }

    public void release() {
        surface.release();
        surfaceTexture.release();
    }

    public int getTextureId() {
        return textureId;
    }
}
