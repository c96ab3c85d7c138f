/*
 * A NexCamera variant that sends camera frames into a native surface texture instead of reading
 * pixels in Java. The constructor creates a NativeCamSurfaceTexture at the base preview size, and
 * its callback adds the resulting Surface to the base class's target surfaces. openCamera then
 * opens the first front-facing camera. Preview size changes reach RenderingPlugin before the base
 * class sees them, and close releases the native side, then the base, then the Java texture.
 */
package com.lanleria.nexcamera;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;
import android.view.Surface;

import com.lanleria.nexcamera.utils.RenderingPlugin;

public class ExternalTextureCamera extends NexCamera{
    NativeCamSurfaceTexture nativeCameraSurfaceTex;

    public ExternalTextureCamera(Context context) {
        super(context);
        // Runs after super, so previewSize has already been set up by the base constructor when
        // the texture is created.
        this.initNativeSufaceTexture();
    }

    public ExternalTextureCamera(Context context, boolean autoStartCapture) {
        super(context, autoStartCapture);
        this.initNativeSufaceTexture();
    }

    public int getTextureId() {
        return this.nativeCameraSurfaceTex.getTextureId();
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // Update native surface when preview size change
        RenderingPlugin.setNativeSurfaceTextureSize(width, height);
        super.setPreviewSize(width, height);
    }

    public void openCamera() {
        // Always asks for a front-facing camera and passes the returned id to the base without
        // checking it.
        String cameraId = this.getFirstCameraIdFacing(CameraCharacteristics.LENS_FACING_FRONT);
        super.openCamera(cameraId);
    }

    @Override
    public void close() {
        // The native texture is released before the base close, and the Java surface after it,
        // once no session draws into it. The field is nulled, so getTextureId after close throws
        // NullPointerException.
        RenderingPlugin.releaseNativeSurfaceTexture();
        super.close();
        if (this.nativeCameraSurfaceTex != null) {
            this.nativeCameraSurfaceTex.release();
        }
        this.nativeCameraSurfaceTex = null;
    }

    public void initNativeSufaceTexture() {
        nativeCameraSurfaceTex = new NativeCamSurfaceTexture(new OnSurfaceCreateListener() {
            @Override
            public void OnSurfaceCreated(Surface surface) {
                // The surface is registered only when the callback runs, so frames reach the
                // texture only if this happens before the base builds its capture session.
                addSurface(surface);
                Log.d(TAG, "Surface size: " + targetSurfaces.size());
            }
        });

        nativeCameraSurfaceTex.createSurface(this.previewSize.getWidth(), this.previewSize.getHeight(), 0);
    }

}
