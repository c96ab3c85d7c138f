/*
 * Covers DewarpUtils' capability checks, the naming of dewarp vendor keys and the log dumps of a
 * request builder. Support and tag type are detected per camera and per stream: the front camera
 * gets float preview tags and int auxiliary tags, and the back camera gets none. Key names join a
 * fixed prefix and a suffix, and keys can be made only as capture request or result keys.
 */
package com.lanleria.nexcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;

import com.lanleria.nexcamera.utils.DewarpUtils;
import com.lanleria.stubs.StubCamera;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Set;

public class DewarpUtilsTest extends CameraFixture {

    @Test
    public void detectsDewarpSupportAndTagTypePerStream() throws CameraAccessException {
        camera(FRONT, CameraCharacteristics.LENS_FACING_FRONT).dewarp("preview", StubCamera.FLOAT_TAGS)
                .dewarp("auxiliary", StubCamera.INT_TAGS).install(context);
        camera(BACK, CameraCharacteristics.LENS_FACING_BACK).install(context);
        CameraManager manager = context.getSystemService(CameraManager.class);

        assertTrue(DewarpUtils.CheckSupportPreviewDewarp(manager, FRONT));
        assertTrue(DewarpUtils.CheckSupportAuxiliaryDewarp(manager, FRONT));
        // Float support is decided per stream, so one camera can answer true for preview and false
        // for auxiliary.
        assertTrue(DewarpUtils.IsDewarpPreivewSupportFloat(manager, FRONT));
        assertFalse(DewarpUtils.IsDewarpAuxiliarySupportFloat(manager, FRONT));
        assertFalse(DewarpUtils.CheckSupportPreviewDewarp(manager, BACK));
        assertFalse(DewarpUtils.CheckSupportAuxiliaryDewarp(manager, BACK));
        // A camera without dewarp tags reports no float support either.
        assertFalse(DewarpUtils.IsDewarpPreivewSupportFloat(manager, BACK));
    }

    @Test
    public void vendorTagsTakeThePrefixAndOnlyRequestOrResultKeys() {
        assertEquals("com.amlogic.dewarp.param.preview.proj.pan", PreviewStream.INT_PROJ_PAN.getName());
        // Auxiliary window keys carry the window index after proj, so window 2's pan key contains
        // proj2.
        assertEquals("com.amlogic.dewarp.param.auxiliary.proj2.pan", new DewarpWindow(2).FLOAT_PROJ_PAN.getName());
        assertEquals("com.amlogic.dewarp.param.x", DewarpVendorTags.createCaptureResultKey(".x", Integer.TYPE).getName());
        // A CameraCharacteristics key class is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> DewarpVendorTags.createKey(".x", Integer.TYPE, CameraCharacteristics.Key.class));
        assertEquals(CaptureResult.Key.class, DewarpVendorTags.createKey(".x", Integer.TYPE, CaptureResult.Key.class).getClass());
    }

    private static boolean logged(String line) {
        // Compares whole log messages under DewarpUtils.TAG, so the value format must match
        // exactly, for example 12.5 against 12.
        return ShadowLog.getLogsForTag(DewarpUtils.TAG).stream().anyMatch(log -> log.msg.equals(line));
    }

    @Test
    public void logDumpsPrintTheKeysOfTheChosenType() {
        // Builds a CaptureRequest.Builder directly over empty native metadata with camera id
        // FRONT, so keys can be set and logged without an open device.
        CaptureRequest.Builder builder = new CaptureRequest.Builder(new CameraMetadataNative(), false, -1, FRONT, Set.of());
        // The float and int pitch are both set, so each dump shows that it logs only keys of its
        // own type: 12.5 for float and 12 for int.
        builder.set(PreviewStream.FLOAT_PROJ_PITCH, 12.5f);
        builder.set(PreviewStream.INT_PROJ_PITCH, 12);
        builder.set(PreviewStream.NEED_REGEN, 1);
        // Instance.windows is assigned here, so window 1's keys exist for the auxiliary dump of
        // two windows.
        AuxiliaryStream.Instance.windows = new DewarpWindow[] {new DewarpWindow(0), new DewarpWindow(1)};
        builder.set(AuxiliaryStream.Instance.windows[1].INT_PROJ_YAW, 40);
        builder.set(AuxiliaryStream.WIN_NUM, 2);

        DewarpUtils.logPreviewVendorTags(builder, true);
        assertTrue(logged("com.amlogic.dewarp.param.preview.proj.pitch 12.5"));
        assertTrue(logged("com.amlogic.dewarp.param.preview.need.regen 1"));
        DewarpUtils.logPreviewVendorTags(builder, false);
        assertTrue(logged("com.amlogic.dewarp.param.preview.proj.pitch 12"));

        DewarpUtils.logAuxiliaryVendorTags(builder, 2, false);
        assertTrue(logged("com.amlogic.dewarp.param.auxiliary.proj1.yaw 40"));
        // An unset key is logged with the value null instead of being skipped.
        assertTrue(logged("com.amlogic.dewarp.param.auxiliary.proj1.pitch null"));
        assertTrue(logged("com.amlogic.dewarp.param.auxiliary.win.nums 2"));
    }
}
