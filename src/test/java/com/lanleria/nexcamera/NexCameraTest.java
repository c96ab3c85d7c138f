/*
 * Checks NexCamera and PixelBufferCamera apart from dewarp: when the repeating preview starts and
 * what its request carries, the auto-start constructor, behaviour without permission, and what
 * close shuts down. It also checks two selection helpers, one for the AE range and one for the
 * frame size. Frames move only when a test advances them, so the request and frame counts are read
 * after fixed steps.
 */
package com.lanleria.nexcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.util.Range;
import android.util.Size;

import com.lanleria.nexcamera.utils.CameraUtils;
import com.lanleria.stubs.ShadowRenderingPlugin;
import com.lanleria.stubs.ShadowStubCaptureSession;
import com.lanleria.stubs.StubCamera;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

public class NexCameraTest extends CameraFixture {

    @Test
    public void plainPreviewStreamsOnlyOnceOpenWithZslAndTheClosestFpsRange() {
        camera(BACK, CameraCharacteristics.LENS_FACING_BACK).fpsRange(20, 24).install(context);
        PixelBufferCamera camera = track(new PixelBufferCamera(context));
        camera.SetZSL(true);
        camera.setTargetFps(24);
        // Called before openCamera, startRepeatCapture sends nothing, and the empty request list
        // after opening shows that the early call is not remembered.
        camera.startRepeatCapture();
        camera.openCamera(BACK);
        waitForOpen(camera);
        assertTrue(StubCamera.requests.isEmpty());

        camera.startRepeatCapture();
        StubCamera.advanceFrames(4);

        // Four frames still give one recorded request, because the repeating request is recorded
        // once and not once per frame.
        assertEquals(1, StubCamera.requests.size());
        CaptureRequest request = StubCamera.requests.get(0);
        assertEquals(true, request.get(CaptureRequest.CONTROL_ENABLE_ZSL));
        // For target 24 the summed distance of both ends is 15 for [15,30], 12 for [30,30] and 4
        // for [20,24], so [20,24] wins.
        assertEquals(new Range<>(20, 24), request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        assertTrue(ShadowRenderingPlugin.outputFrames.size() >= 2);
    }

    @Test
    public void theAutoStartConstructorStartsThePreviewByItself() {
        camera(BACK, CameraCharacteristics.LENS_FACING_BACK).install(context);
        PixelBufferCamera camera = track(new PixelBufferCamera(context, true));
        camera.openCamera(false);
        waitForOpen(camera);
        StubCamera.advanceFrames(2);

        assertEquals(1, StubCamera.requests.size());
        // Without SetZSL the ZSL key is left unset rather than false.
        assertNull(StubCamera.requests.get(0).get(CaptureRequest.CONTROL_ENABLE_ZSL));
        assertFalse(ShadowRenderingPlugin.outputFrames.isEmpty());
    }

    @Test
    public void withoutCameraPermissionTheCameraStaysClosed() {
        camera(BACK, CameraCharacteristics.LENS_FACING_BACK).install(context);
        setCameraPermission(false);
        NexCamera camera = track(new NexCamera(context));
        camera.openCamera(BACK);
        StubCamera.advanceFrames(3);

        // Without permission the open never completes, and the sensor orientation stays at -1.
        assertFalse(camera.isCameraOpened());
        assertFalse(camera.isCameraConfigSuccess());
        assertEquals(-1, camera.getSensorOrientation());
    }

    @Test
    public void closeStopsTheLoopAndClosesSessionAndDevice() {
        camera(BACK, CameraCharacteristics.LENS_FACING_BACK).install(context);
        PixelBufferCamera camera = track(new PixelBufferCamera(context));
        camera.openCamera(BACK);
        waitForOpen(camera);
        camera.repeatCaptureSingleFrame();
        StubCamera.advanceFrames(2);
        // Session, device and reader are taken before close so they can be checked afterwards.
        ShadowStubCaptureSession session = Shadow.extract(camera.captureSession);
        CameraDevice device = camera.mCamera;
        ImageReader reader = ReflectionHelpers.getField(camera, "imageReader");

        camera.close();
        int sent = StubCamera.requests.size();
        StubCamera.advanceFrames(3);

        assertFalse(camera.isCameraOpened());
        // No request is sent in the three frames after close.
        assertEquals(sent, StubCamera.requests.size());
        assertTrue(session.isClosed());
        // The closed device and the closed reader both throw IllegalStateException when used.
        assertThrows(IllegalStateException.class, () -> device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW));
        assertThrows(IllegalStateException.class, reader::acquireLatestImage);
    }

    @Test
    public void closestFpsRangeScoresBothEndsAndKeepsTheFirstOfATie() {
        new StubCamera(BACK, CameraCharacteristics.LENS_FACING_BACK).fpsRange(15, 30).fpsRange(24, 30).fpsRange(30, 30).install(context);
        new StubCamera(FRONT, CameraCharacteristics.LENS_FACING_FRONT).fpsRange(20, 30).fpsRange(25, 35).install(context);
        new StubCamera("2", CameraCharacteristics.LENS_FACING_BACK).install(context);
        NexCamera camera = track(new NexCamera(context));

        assertEquals(new Range<>(30, 30), CameraUtils.getClosestFpsRange(30, camera.getCameraManager(), BACK));
        // For target 26 the sums are 15, 6 and 8, so [24,30] wins.
        assertEquals(new Range<>(24, 30), CameraUtils.getClosestFpsRange(26, camera.getCameraManager(), BACK));
        // [20,30] and [25,35] both score 10 against 30, and the first listed range is kept.
        assertEquals(new Range<>(20, 30), CameraUtils.getClosestFpsRange(30, camera.getCameraManager(), FRONT));
        // A camera with no AE ranges gives null.
        assertNull(CameraUtils.getClosestFpsRange(30, camera.getCameraManager(), "2"));
    }

    @Test
    public void requestFrameSizeTakesOnlyAnExactMatchElseTheFallback() {
        Size[] sizes = {new Size(1280, 720), new Size(640, 480)};

        assertEquals(new Size(640, 480), NexCamera.requestFrameSize(sizes, 640, 480));
        // 480x640 does not match 640x480 because width and height must match in order, so the
        // default 1920x1080 is returned.
        assertEquals(new Size(1920, 1080), NexCamera.requestFrameSize(sizes, 480, 640));
        // The two extra arguments replace the fallback, here 320x240 for an unmatched 800x600.
        assertEquals(new Size(320, 240), NexCamera.requestFrameSize(sizes, 800, 600, 320, 240));
    }
}
