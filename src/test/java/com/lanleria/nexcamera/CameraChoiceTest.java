/*
 * Checks how NexCamera picks a camera id by facing, and how CameraDevice turns stream sizes and AE
 * ranges into width, height and fps specifications. The first test installs cameras one at a time
 * to show the fallback when no camera has the wanted facing. The second uses three cameras whose
 * minimum frame durations rule out some rates.
 */
package com.lanleria.nexcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;

import com.lanleria.stubs.StubCamera;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class CameraChoiceTest extends CameraFixture {

    @Test
    public void choosesACameraByFacingAndReadsItsOrientation() {
        NexCamera camera = track(new NexCamera(context));
        // With no camera installed there is no id to return.
        assertNull(camera.getFirstCameraIdFacing(CameraCharacteristics.LENS_FACING_FRONT));

        camera(BACK, CameraCharacteristics.LENS_FACING_BACK).sensorOrientation(90).install(context);
        camera("2", CameraCharacteristics.LENS_FACING_BACK).dewarp("preview", StubCamera.INT_TAGS).install(context);

        // With only back cameras, both null and FRONT fall back to the first installed id.
        assertEquals(BACK, camera.getFirstCameraIdFacing(null));
        assertEquals(BACK, camera.getFirstCameraIdFacing(CameraCharacteristics.LENS_FACING_FRONT));
        assertFalse(camera.isCameraFrontFacing(BACK));
        // Camera 2 faces back but has preview dewarp tags, and isCameraFrontFacing still answers
        // true for it.
        assertTrue(camera.isCameraFrontFacing("2"));

        camera(FRONT, CameraCharacteristics.LENS_FACING_FRONT).install(context);
        assertEquals(FRONT, camera.getFirstCameraIdFacing(CameraCharacteristics.LENS_FACING_FRONT));
        assertTrue(camera.isCameraFrontFacing(FRONT));

        camera.openCamera(BACK);
        assertEquals(90, camera.getSensorOrientation());
    }

    /**
     * The specifications go into a set as WxH@fps, so their order does not matter and duplicates
     * merge.
     */
    private static Set<String> specifications(CameraDevice device) {
        Set<String> specifications = new HashSet<>();
        for (int i = 0; i < device.getSpecificationCount(); i++) {
            CameraDevice.Specification specification = device.getSpecification(i);
            specifications.add(specification.width + "x" + specification.height + "@" + specification.fps);
        }
        return specifications;
    }

    @Test
    public void cameraDeviceListsTheSizesEachRateSustainsAndPicksTheDefault() throws CameraAccessException {
        new StubCamera(BACK, CameraCharacteristics.LENS_FACING_BACK).size(3840, 2160, 66_666_666L).size(1920, 1080, 33_333_333L)
                .fpsRange(7, 15).fpsRange(15, 30).fpsRange(30, 30).fpsRange(60, 60).install(context);
        new StubCamera(FRONT, CameraCharacteristics.LENS_FACING_FRONT).size(640, 480, 50_000_000L)
                .fpsRange(15, 15).fpsRange(30, 30).install(context);
        new StubCamera("2", CameraCharacteristics.LENS_FACING_BACK).size(640, 480, 100_000_000L).fpsRange(30, 30).install(context);
        NexCamera camera = track(new NexCamera(context));

        CameraDevice back = new CameraDevice(BACK, false, 70f, camera.getCameraManager());
        // 3840x2160 needs 66,666,666 ns per frame, which fits 15 fps but not 30. 1920x1080 at
        // 33,333,333 ns fits 15 and 30. Neither size fits 60, and the lower bound 7 is never
        // listed.
        assertEquals(Set.of("3840x2160@15", "1920x1080@15", "1920x1080@30"), specifications(back));
        CameraDevice.Specification defaultSpecification = back.getDefaultSpecification();
        // The default here is 1920x1080 at 30, not the larger 3840x2160 at 15.
        assertEquals(1920, defaultSpecification.width);
        assertEquals(30, defaultSpecification.fps);

        CameraDevice front = new CameraDevice(FRONT, true, 70f, camera.getCameraManager());
        // 640x480 at 50,000,000 ns allows at most 20 fps, so only the range ending at 15 is kept
        // and the one ending at 30 is dropped.
        assertEquals(Set.of("640x480@15"), specifications(front));
        assertEquals(front.getSpecification(0), front.getDefaultSpecification());

        CameraDevice slow = new CameraDevice("2", false, 70f, camera.getCameraManager());
        // At 100,000,000 ns only 10 fps is possible, which is below the single range's 30, so no
        // specification and no default exist.
        assertEquals(0, slow.getSpecificationCount());
        assertNull(slow.getDefaultSpecification());
    }
}
