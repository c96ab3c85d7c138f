/*
 * Base class for the Robolectric tests. Before each test it clears the recorded frames and camera
 * state and grants CAMERA; after each test it closes every NexCamera registered through track.
 * Helpers install cameras with shared sizes and AE ranges, advance frames until a camera is open,
 * and filter the recorded capture requests.
 */
package com.lanleria.nexcamera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import com.lanleria.stubs.ShadowRenderingPlugin;
import com.lanleria.stubs.StubCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The app's part for the tests: CAMERA granted, the stand-ins' records cleared, every camera a test
 * makes closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraFixture {
    static final String BACK = "0";
    static final String FRONT = "1";

    Context context;
    /**
     * Only cameras passed to track are closed after a test.
     */
    private final List<NexCamera> cameras = new ArrayList<>();

    @Before
    public void setUpHost() {
        context = RuntimeEnvironment.getApplication();
        // The records are cleared before the grant, so nothing from an earlier test reaches this
        // test's assertions.
        ShadowRenderingPlugin.reset();
        StubCamera.reset();
        setCameraPermission(true);
    }

    @After
    public void closeCameras() {
        for (NexCamera camera : cameras) {
            camera.close();
        }
    }

    void setCameraPermission(boolean granted) {
        PackageInfo packageInfo = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // A denial empties both parallel arrays together, which keeps their lengths equal.
        packageInfo.requestedPermissions = granted ? new String[] {Manifest.permission.CAMERA} : new String[0];
        packageInfo.requestedPermissionsFlags = granted ? new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED} : new int[0];
    }

    /** 1920x1080 and 1280x720 at up to 30 fps, AE ranges [15,30] and [30,30]. */
    static StubCamera camera(String id, int facing) {
        // Both sizes take 33,333,333 ns per frame, so neither goes above 30 fps.
        return new StubCamera(id, facing).size(1920, 1080, 33_333_333L).size(1280, 720, 33_333_333L).fpsRange(15, 30).fpsRange(30, 30);
    }

    void installBackAndFront() {
        camera(BACK, CameraCharacteristics.LENS_FACING_BACK).install(context);
        camera(FRONT, CameraCharacteristics.LENS_FACING_FRONT).install(context);
    }

    <T extends NexCamera> T track(T camera) {
        cameras.add(camera);
        return camera;
    }

    /** As a script polls isCameraOpened() each frame. */
    static void waitForOpen(NexCamera camera) {
        // After twenty frames the assert fails the test instead of letting it carry on with a
        // closed camera.
        for (int frame = 0; frame < 20 && !camera.isCameraOpened(); frame++) {
            StubCamera.advanceFrames(1);
        }
        assertTrue(camera.isCameraOpened());
    }

    static List<CaptureRequest> requests(Predicate<CaptureRequest> filter) {
        // Returns the matching requests from StubCamera.requests in their original order.
        return StubCamera.requests.stream().filter(filter).collect(Collectors.toList());
    }

    static boolean isRegen(CaptureRequest request) {
        // A regen request has a String tag that starts with REGEN; untagged requests and requests
        // with other tag types never count.
        return request.getTag() instanceof String && ((String) request.getTag()).startsWith("REGEN");
    }
}
