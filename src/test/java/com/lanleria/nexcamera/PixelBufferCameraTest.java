/*
 * Runs PixelBufferCamera against the stub camera and the recording ShadowRenderingPlugin. Each
 * test opens a camera, waits for the open, starts single-frame repeating capture and steps the
 * camera threads with StubCamera.advanceFrames. It then checks which camera was chosen, the
 * requested size and the frames the plugin was handed.
 */
package com.lanleria.nexcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraCharacteristics;

import com.lanleria.stubs.ShadowRenderingPlugin;
import com.lanleria.stubs.ShadowRenderingPlugin.Frame;
import com.lanleria.stubs.StubCamera;

import org.junit.Test;

public class PixelBufferCameraTest extends CameraFixture {

    @Test
    public void streamsTheBackCameraFramesToTheOutputAndWindowFrames() {
        installBackAndFront();
        PixelBufferCamera camera = track(new PixelBufferCamera(context));
        camera.setPreviewSize(1280, 720);
        camera.SetNumberOfWindows(2);

        camera.openCamera(false);
        waitForOpen(camera);
        camera.repeatCaptureSingleFrame();
        StubCamera.advanceFrames(4);

        // openCamera(false) must have opened the back camera; the next test gets the front one
        // with true.
        assertEquals(BACK, camera.mCamera.getId());
        assertEquals(1280, camera.getRequestedWidth());
        assertEquals(720, camera.getRequestedHeight());
        // frontFacing is a Boolean, so assertFalse fails unless setDeviceStatus was called, and
        // called with false.
        assertFalse(ShadowRenderingPlugin.frontFacing);
        assertTrue(ShadowRenderingPlugin.outputFrames.size() >= 3);
        Frame output = ShadowRenderingPlugin.outputFrames.get(0);
        // The expected strides follow ShadowStubSurfaceImage: Y has pixel stride 1 and row stride
        // 1280, and the interleaved chroma has pixel stride 2 and row stride (1280 + 1) / 2 * 2 =
        // 1280.
        assertEquals(new Frame(1280, 720, 1, 2, 1280, 1280, output.timestamp()), output);
        Frame window = ShadowRenderingPlugin.windowFrames.get(0);
        // With two windows, the expected window frame is 1280 x 360, half of the 720 rows, and it
        // carries the output frame's timestamp.
        assertEquals(new Frame(1280, 360, 1, 2, 1280, 1280, output.timestamp()), window);
        assertTrue(camera.getFps() > 0);
    }

    @Test
    public void picksTheFrontCameraOrTheGivenIdAndFallsBackTo1080p() {
        installBackAndFront();
        PixelBufferCamera front = track(new PixelBufferCamera(context));
        front.setPreviewSize(800, 600);
        front.openCamera(true);
        waitForOpen(front);
        front.repeatCaptureSingleFrame();
        StubCamera.advanceFrames(2);

        assertEquals(FRONT, front.mCamera.getId());
        // 800 x 600 was asked for, yet 1920 x 1080 is expected: the 1080p fallback.
        assertEquals(1920, front.getRequestedWidth());
        assertEquals(1080, front.getRequestedHeight());
        assertTrue(ShadowRenderingPlugin.frontFacing);
        assertEquals(1920, ShadowRenderingPlugin.outputFrames.get(0).width());

        PixelBufferCamera byId = track(new PixelBufferCamera(context));
        byId.openCamera(BACK);
        waitForOpen(byId);
        assertEquals(BACK, byId.mCamera.getId());
    }

    @Test
    public void withNoWindowsTheFrameStillReachesTheOutput() {
        camera(BACK, CameraCharacteristics.LENS_FACING_BACK).install(context);
        PixelBufferCamera camera = track(new PixelBufferCamera(context));
        camera.openCamera(BACK);
        waitForOpen(camera);
        // The window count drops to zero after the open and before capture starts, so no
        // prepareWindowFrame call may reach the plugin.
        camera.SetNumberOfWindows(0);
        camera.repeatCaptureSingleFrame();
        StubCamera.advanceFrames(2);

        assertTrue(ShadowRenderingPlugin.outputFrames.size() > 0);
        assertTrue(ShadowRenderingPlugin.windowFrames.isEmpty());
    }
}
