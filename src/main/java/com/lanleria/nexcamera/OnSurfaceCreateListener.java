package com.lanleria.nexcamera;

import android.view.Surface;

/**
 * Told when NativeCamSurfaceTexture has made the Surface over its texture.
 */
public interface OnSurfaceCreateListener {
    void OnSurfaceCreated(Surface surface);
}
