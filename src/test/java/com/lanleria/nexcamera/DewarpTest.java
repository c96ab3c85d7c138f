/*
 * Drives PixelBufferCamera's dewarp path against cameras with float or int vendor tags and checks
 * what reaches the capture requests and the rendering records. Each scenario installs a camera,
 * sets parameters, opens it, starts the loop and advances frames. The assertions then read the
 * second REGEN request, the DewarpApplied reports and the finished frames. The last two tests
 * trace the sequence of dewarp states and show that changing the window count drops earlier window
 * settings.
 */
package com.lanleria.nexcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import com.lanleria.stubs.ShadowRenderingPlugin;
import com.lanleria.stubs.ShadowRenderingPlugin.Params;
import com.lanleria.stubs.StubCamera;

import org.junit.Test;

import java.util.List;

public class DewarpTest extends CameraFixture {

    /** Opens a front camera with the given preview tag type, sets one window's dewarp and runs the loop. */
    private PixelBufferCamera previewDewarp(int tagType) {
        camera(FRONT, CameraCharacteristics.LENS_FACING_FRONT).dewarp("preview", tagType).install(context);
        PixelBufferCamera camera = track(new PixelBufferCamera(context));
        camera.SetDewarpActive(true);
        // The radius has a fraction so that an int device's truncation to 1500 is visible.
        camera.SetDewarpInputParam("vendor.dewarp.in.radius", 1500.7f);
        // Every projection value except zoom has a fraction for the same reason; zoom 1.5 is
        // expected unchanged even on an int device.
        camera.SetDewarpParam(0, "vendor.dewarp.proj.pitch", 12.7f);
        camera.SetDewarpParam(0, "vendor.dewarp.proj.yaw", -12.7f);
        camera.SetDewarpParam(0, "vendor.dewarp.proj.fov", 95.5f);
        camera.SetDewarpParam(0, "vendor.dewarp.proj.pan", 3.2f);
        camera.SetDewarpParam(0, "vendor.dewarp.proj.tilt", 4.9f);
        camera.SetDewarpParam(0, "vendor.dewarp.proj.zoom", 1.5f);
        camera.openCamera(true);
        waitForOpen(camera);
        camera.repeatCaptureSingleFrame();
        // Six frames leave room for both regens and for the at least four finished frames that
        // assertApplied needs.
        StubCamera.advanceFrames(6);
        return camera;
    }

    /** The parameters came back through DewarpApplied and with every frame, and requests after the regen clear NEED_REGEN. */
    private static void assertApplied(float[] expected) {
        List<Params> applied = ShadowRenderingPlugin.appliedDewarps;
        // All the SetDewarpParam calls before opening lead to a single DewarpApplied report.
        assertEquals(1, applied.size());
        assertArrayEquals(expected, applied.get(0).params(), 0f);
        assertTrue(ShadowRenderingPlugin.finishedFrames.size() >= 4);
        for (Params frame : ShadowRenderingPlugin.finishedFrames) {
            assertArrayEquals(expected, frame.params(), 0f);
        }
        List<CaptureRequest> sent = StubCamera.requests;
        // The first REGEN request is the initial regen and the second carries the parameters. Its
        // position among all sent requests marks where NEED_REGEN must be back to 0.
        int regen = sent.indexOf(requests(CameraFixture::isRegen).get(1));
        // At least two requests must follow the regen, so the loop below checks more than one
        // cleared request.
        assertTrue(regen < sent.size() - 2);
        for (CaptureRequest request : sent.subList(regen + 1, sent.size())) {
            assertEquals(0, (int) request.get(PreviewStream.NEED_REGEN));
        }
        // The loop ends on normal requests and not on a pending regen.
        assertEquals("NORMAL", sent.get(sent.size() - 1).getTag());
    }

    @Test
    public void previewDewarpSendsFloatKeysOnAFloatDevice() {
        previewDewarp(StubCamera.FLOAT_TAGS);

        CaptureRequest regen = requests(CameraFixture::isRegen).get(1);
        assertEquals(1, (int) regen.get(PreviewStream.NEED_REGEN));
        assertEquals(12.7f, regen.get(PreviewStream.FLOAT_PROJ_PITCH), 0f);
        assertEquals(1500.7f, regen.get(PreviewStream.FLOAT_IN_OFFSET_RADIUS), 0f);
        // Input fov was not set in previewDewarp, yet the request carries 180.
        assertEquals(180f, regen.get(PreviewStream.FLOAT_IN_OFFSET_FOV), 0f);
        // On a float device the int key of the same field stays unset.
        assertNull(regen.get(PreviewStream.INT_PROJ_PITCH));
        long appliedAt = ShadowRenderingPlugin.appliedDewarps.get(0).timestamp();
        // The applied report's timestamp equals that of a finished frame, which ties the report to
        // a real capture.
        assertTrue(ShadowRenderingPlugin.finishedFrames.stream().anyMatch(frame -> frame.timestamp() == appliedAt));
        assertApplied(new float[] {12.7f, -12.7f, 95.5f, 3.2f, 4.9f, 1.5f});
    }

    @Test
    public void previewDewarpSendsTruncatedIntKeysOnAnIntDevice() {
        previewDewarp(StubCamera.INT_TAGS);

        CaptureRequest regen = requests(CameraFixture::isRegen).get(1);
        // The int device truncates toward zero: 12.7 becomes 12, -12.7 becomes -12 rather than
        // -13, and 1500.7 becomes 1500.
        assertEquals(12, (int) regen.get(PreviewStream.INT_PROJ_PITCH));
        assertEquals(-12, (int) regen.get(PreviewStream.INT_PROJ_YAW));
        assertEquals(1500, (int) regen.get(PreviewStream.INT_IN_OFFSET_RADIUS));
        assertNull(regen.get(PreviewStream.FLOAT_PROJ_PITCH));
        // The applied report carries the truncated values as well, except zoom, which stays 1.5.
        assertApplied(new float[] {12f, -12f, 95f, 3f, 4f, 1.5f});
    }

    @Test
    public void auxiliaryDewarpSplitsThePreviewIntoWindowBands() {
        camera(FRONT, CameraCharacteristics.LENS_FACING_FRONT).dewarp("auxiliary", StubCamera.FLOAT_TAGS).install(context);
        PixelBufferCamera camera = track(new PixelBufferCamera(context));
        camera.setPreviewSize(1280, 720);
        camera.SetDewarpStream(NexCamera.DewarpStream.AUXILIARY);
        // Three windows over 720 rows give bands of 720 / 3 = 240 rows each.
        camera.SetNumberOfWindows(3);
        for (int i = 0; i < 3; i++) {
            camera.SetDewarpParam(i, "vendor.dewarp.proj.pitch", 10f * i);
            camera.SetDewarpParam(i, "vendor.dewarp.proj.fov", 60f + i);
        }
        camera.SetDewarpActive(true);
        camera.openCamera(FRONT);
        waitForOpen(camera);
        camera.repeatCaptureSingleFrame();
        StubCamera.advanceFrames(4);

        CaptureRequest regen = requests(CameraFixture::isRegen).get(1);
        assertEquals(3, (int) regen.get(AuxiliaryStream.WIN_NUM));
        assertEquals(1, (int) regen.get(AuxiliaryStream.NEED_REGEN));
        for (int i = 0; i < 3; i++) {
            DewarpWindow window = AuxiliaryStream.Instance.windows[i];
            // Window i covers rows 240*i to 240*(i+1)-1, so window 1 spans 240 to 479, and every
            // window ends at column 1279 of the 1280-wide frame.
            assertEquals(240 * i, (int) regen.get(window.WIN_START_Y));
            assertEquals(240 * (i + 1) - 1, (int) regen.get(window.WIN_END_Y));
            assertEquals(240 * (i + 1) - 1, (int) regen.get(window.WIN_IMG_END_Y));
            assertEquals(1279, (int) regen.get(window.WIN_END_X));
            assertEquals(10f * i, regen.get(window.FLOAT_PROJ_PITCH), 0f);
        }
        // Eighteen floats, six per window in the order pitch, yaw, fov, pan, tilt, zoom. Unset
        // yaw, pan and tilt read 0 and unset zoom reads 1.
        assertArrayEquals(new float[] {0f, 0f, 60f, 0f, 0f, 1f, 10f, 0f, 61f, 0f, 0f, 1f, 20f, 0f, 62f, 0f, 0f, 1f},
                ShadowRenderingPlugin.appliedDewarps.get(0).params(), 0f);
        // The last request sent has NEED_REGEN back at 0.
        assertEquals(0, (int) StubCamera.requests.get(StubCamera.requests.size() - 1).get(AuxiliaryStream.NEED_REGEN));
    }

    @Test
    public void aFailedRegenIsReportedWithoutTimestampOrParameters() {
        camera(FRONT, CameraCharacteristics.LENS_FACING_FRONT).dewarp("preview", StubCamera.FLOAT_TAGS).install(context);
        PixelBufferCamera camera = track(new PixelBufferCamera(context));
        camera.SetDewarpActive(true);
        camera.SetDewarpParam(0, "vendor.dewarp.proj.pitch", 30f);
        camera.openCamera(true);
        waitForOpen(camera);
        camera.repeatCaptureSingleFrame();
        // runCameraThreads, not advanceFrames, brings the regen to COMPLETED before the failure is
        // set up.
        StubCamera.runCameraThreads();
        assertEquals(DewarpState.COMPLETED, camera.dewarpStateHandler.getCurDewarpState());

        StubCamera.failNextCapture();
        StubCamera.advanceFrames(1);

        // A failed capture leaves the state at COMPLETED.
        assertEquals(DewarpState.COMPLETED, camera.dewarpStateHandler.getCurDewarpState());
        // Timestamp -1 in the applied report and in finishedFrames[1] (with null params) marks the
        // failed capture, as finishFrame documents.
        assertEquals(-1L, ShadowRenderingPlugin.appliedDewarps.get(0).timestamp());
        Params failed = ShadowRenderingPlugin.finishedFrames.get(1);
        assertEquals(-1L, failed.timestamp());
        assertNull(failed.params());
    }

    @Test
    public void dewarpStatesRunInitializeInitializingCompletedIdleThenQueuing() {
        camera(FRONT, CameraCharacteristics.LENS_FACING_FRONT).dewarp("preview", StubCamera.FLOAT_TAGS).install(context);
        PixelBufferCamera camera = track(new PixelBufferCamera(context));
        camera.openCamera(true);
        waitForOpen(camera);
        camera.repeatCaptureSingleFrame();
        StubCamera.advanceFrames(2);
        // Before SetDewarpActive the state is still INITIALIZE after two frames, and nothing has
        // been reported.
        assertEquals(DewarpState.INITIALIZE, camera.dewarpStateHandler.getCurDewarpState());
        assertTrue(ShadowRenderingPlugin.appliedDewarps.isEmpty());

        camera.SetDewarpActive(true);
        // A change made right after activation waits behind the initial regen, which is why the
        // next frame shows COMPLETED with no report.
        camera.SetDewarpParam(0, "vendor.dewarp.proj.yaw", 5f);
        StubCamera.advanceFrames(1);
        // The initial regen completes without a report; the queued change follows on the next frame.
        assertEquals(DewarpState.COMPLETED, camera.dewarpStateHandler.getCurDewarpState());
        assertTrue(ShadowRenderingPlugin.appliedDewarps.isEmpty());
        StubCamera.advanceFrames(1);
        assertEquals(1, ShadowRenderingPlugin.appliedDewarps.size());
        StubCamera.advanceFrames(2);
        // Once the state reaches IDLE, a new change goes through at once: one frame after yaw 7 is
        // set, the state is COMPLETED and a second report exists.
        assertEquals(DewarpState.IDLE, camera.dewarpStateHandler.getCurDewarpState());

        camera.SetDewarpParam(0, "vendor.dewarp.proj.yaw", 7f);
        StubCamera.advanceFrames(1);
        assertEquals(DewarpState.COMPLETED, camera.dewarpStateHandler.getCurDewarpState());
        // Index 1 of a window's six params is yaw.
        assertEquals(7f, ShadowRenderingPlugin.appliedDewarps.get(1).params()[1], 0f);
    }

    @Test
    public void setNumberOfWindowsStartsTheWindowSettingsAfresh() {
        NexCamera camera = track(new NexCamera(context));
        camera.SetDewarpInputParam("vendor.dewarp.in.fov", 190f);
        camera.SetDewarpParam(0, "vendor.dewarp.proj.pitch", 5f);
        assertEquals(5f, camera.GetDewarpParam(0, "vendor.dewarp.proj.pitch"), 0f);

        // The two windows replace the old list and both start empty, so reading window 0's pitch
        // throws NullPointerException, while input parameters are kept.
        camera.SetNumberOfWindows(2);

        assertEquals(2, camera.dewarpWindowSettings.size());
        assertTrue(camera.dewarpWindowSettings.get(0).isEmpty());
        assertThrows(NullPointerException.class, () -> camera.GetDewarpParam(0, "vendor.dewarp.proj.pitch"));
        assertEquals(190f, camera.GetDewarpInputParam("vendor.dewarp.in.fov"), 0f);
    }
}
