/*
 * Checks which Surface each camera class hands to the capture request. ExternalTextureCamera's
 * single target must be the one in the first recorded request, and closing it must release the
 * native texture and invalidate that Surface. NexCamera must target the Surface it was built with.
 */
package com.lanleria.nexcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.view.Surface;

import com.lanleria.stubs.ShadowRenderingPlugin;
import com.lanleria.stubs.StubCamera;

import org.junit.Test;

import java.util.List;

public class SurfaceTargetTest extends CameraFixture {

    @Test
    public void externalTextureCameraDrawsIntoItsNativeSurfaceAndReleasesIt() {
        installBackAndFront();
        ExternalTextureCamera camera = track(new ExternalTextureCamera(context));
        camera.setPreviewSize(1280, 720);
        // setPreviewSize alone, before any open, has already passed the size to
        // setNativeSurfaceTextureSize.
        assertEquals(1280, ShadowRenderingPlugin.textureWidth);
        assertEquals(720, ShadowRenderingPlugin.textureHeight);

        camera.openCamera();
        waitForOpen(camera);
        camera.startRepeatCapture();
        StubCamera.advanceFrames(2);

        assertEquals(FRONT, camera.mCamera.getId());
        assertEquals(1, camera.targetSurfaces.size());
        // Both sides are copied into Lists, so the comparison goes by elements in order, whatever
        // collection types targetSurfaces and getTargets return.
        assertEquals(List.copyOf(camera.targetSurfaces), List.copyOf(StubCamera.requests.get(0).getTargets()));
        assertFalse(ShadowRenderingPlugin.textureReleased);
        Surface surface = camera.targetSurfaces.get(0);
        camera.close();
        assertTrue(ShadowRenderingPlugin.textureReleased);
        // The Surface taken before close must no longer be valid once close has run.
        assertFalse(surface.isValid());
    }

    @Test
    public void theGivenSurfaceIsTheRequestTarget() {
        camera(BACK, CameraCharacteristics.LENS_FACING_BACK).install(context);
        Surface surface = new Surface(new SurfaceTexture(7));
        NexCamera camera = track(new NexCamera(surface, context));
        camera.openCamera(BACK);
        waitForOpen(camera);
        camera.startRepeatCapture();
        StubCamera.advanceFrames(1);

        assertEquals(List.of(surface), List.copyOf(StubCamera.requests.get(0).getTargets()));
    }
}
