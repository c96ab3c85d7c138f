/*
 * Static helpers that probe a camera's vendor keys for dewarp support and write dewarp request
 * settings to the log, for the preview stream through PreviewStream keys and for the auxiliary
 * stream through AuxiliaryStream and DewarpWindow keys. Support is found by matching key names:
 * the characteristics key list for the float-type flag, and the available capture request keys for
 * each stream's need-regen key. The float checks pass CameraAccessException on to the caller,
 * while the support checks catch it and report false. The two log methods read current values from
 * a CaptureRequest.Builder and pick FLOAT_ or INT_ keys by an isFloat flag.
 */
package com.lanleria.nexcamera.utils;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import com.lanleria.nexcamera.AuxiliaryStream;
import com.lanleria.nexcamera.DewarpWindow;
import com.lanleria.nexcamera.PreviewStream;

import java.util.Collection;
import java.util.List;

public class DewarpUtils {
    public static final String TAG = "DewarpUtils";

    /**
     * Returns true only when the characteristics list the preview float-type key and its value is
     * 1; a missing key, a null value or any other number gives false. Keys are compared by name
     * string, so the match does not depend on the key's declared value type.
     */
    public static boolean IsDewarpPreivewSupportFloat(CameraManager manager, String cameraId) throws CameraAccessException {
        CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);

        //get cameraCharacteristics supported keys
        List<CameraCharacteristics.Key<?>> keys = cameraCharacteristics.getKeys();
        for (CameraCharacteristics.Key<?> key : keys) {
            // Returns on the first name match; the value is then read through the typed
            // PreviewStream key.
            if (key.getName().equals(PreviewStream.CHECK_IS_SUPPORT_FLOAT.getName())) {
                // support CHECK_IS_SUPPORT_FLOAT key
                Integer dataType = cameraCharacteristics.get(PreviewStream.CHECK_IS_SUPPORT_FLOAT);
                if (dataType != null) {
                    // The null check above is needed because comparing the Integer with 1 unboxes
                    // it and would throw on null.
                    return dataType == 1;
                } else {
                    return false;
                }
            }
        }

        // Reached when the characteristics do not list the key at all.
        return false;
    }

    /**
     * Same test as IsDewarpPreivewSupportFloat, but against AuxiliaryStream's float-type key; it
     * also throws CameraAccessException to the caller instead of catching it.
     */
    public static boolean  IsDewarpAuxiliarySupportFloat(CameraManager manager, String cameraId) throws CameraAccessException {
        CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);

        //get cameraCharacteristics supported keys
        List<CameraCharacteristics.Key<?>> keys = cameraCharacteristics.getKeys();
        for (CameraCharacteristics.Key<?> key : keys) {
            if (key.getName().equals(AuxiliaryStream.CHECK_IS_SUPPORT_FLOAT.getName())) {
                // support CHECK_IS_SUPPORT_FLOAT key
                Integer dataType = cameraCharacteristics.get(AuxiliaryStream.CHECK_IS_SUPPORT_FLOAT);
                if (dataType != null) {
                    return dataType == 1;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * if support PreviewStream Dewarp
     */
    public static boolean CheckSupportPreviewDewarp(CameraManager manager, String cameraId) {
        // Stays false when getCameraCharacteristics throws, because the catch below is empty.
        boolean bSupport = false;
        try {
            //Check dewrap key
            CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
            Collection<CaptureRequest.Key<?>> keys = cameraCharacteristics.getAvailableCaptureRequestKeys();
            for (CaptureRequest.Key<?> key : keys) {
                // The presence of the need-regen request key is the only support test. The loop
                // does not stop on a match, which leaves the result unchanged.
                if (key.getName().equals(PreviewStream.NEED_REGEN.getName())) {
                    bSupport = true;
                }
            }
        } catch (CameraAccessException e) {
        }
        return bSupport;
    }

    /**
     * Same test as CheckSupportPreviewDewarp, using the auxiliary stream's need-regen key. The
     * result is false when no listed request key has that name or when camera access fails, and a
     * match does not stop the loop.
     */
    public static boolean CheckSupportAuxiliaryDewarp(CameraManager manager, String cameraId) {
        boolean bSupport = false;
        try {
            //Check dewrap key
            CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
            Collection<CaptureRequest.Key<?>> keys = cameraCharacteristics.getAvailableCaptureRequestKeys();
            for (CaptureRequest.Key<?> key : keys) {
                if (key.getName().equals(AuxiliaryStream.NEED_REGEN.getName())) {
                    bSupport = true;
                }
            }
        } catch (CameraAccessException e) {
        }
        return bSupport;
    }

    /**
     * Logs the auxiliary stream's request values: four float input offsets, then for each of the
     * first windowNumber windows its window and image start and end points and projection values,
     * then the window count, fisheye flag and need-regen flag. Each line is the key name followed
     * by the builder's current value, which prints as null when unset. windowNumber must not
     * exceed the length of AuxiliaryStream.Instance.windows, or the array index throws.
     */
    public static void logAuxiliaryVendorTags(CaptureRequest.Builder captureRequestBuilder, int windowNumber, boolean isFloat) {
        Log.d(TAG, "XXX: com.amlogic logAuxiliaryVendorTags ");
        // The input offsets are read in their float form whatever isFloat says; only the
        // per-window projection values follow the flag here.
        Log.d(TAG, AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_X.getName() + " " + captureRequestBuilder.get(AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_X));
        Log.d(TAG, AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_Y.getName() + " " + captureRequestBuilder.get(AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_Y));
        Log.d(TAG, AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_FOV.getName() + " " + captureRequestBuilder.get(AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_FOV));
        Log.d(TAG, AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_RADIUS.getName() + " " + captureRequestBuilder.get(AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_RADIUS));

        for (int i = 0; i < windowNumber; i++) {
            // Windows come from the shared AuxiliaryStream.Instance and are indexed 0 to
            // windowNumber-1; with windowNumber 0 the loop body never runs and only the
            // stream-wide keys are logged.
            DewarpWindow dwWindow = AuxiliaryStream.Instance.windows[i];
            Log.d(TAG, dwWindow.WIN_START_X.getName() + " " + captureRequestBuilder.get(dwWindow.WIN_START_X));
            Log.d(TAG, dwWindow.WIN_END_X.getName() + " " + captureRequestBuilder.get(dwWindow.WIN_END_X));
            Log.d(TAG, dwWindow.WIN_START_Y.getName() + " " + captureRequestBuilder.get(dwWindow.WIN_START_Y));
            Log.d(TAG, dwWindow.WIN_END_Y.getName() + " " + captureRequestBuilder.get(dwWindow.WIN_END_Y));

            Log.d(TAG, dwWindow.WIN_IMG_START_X.getName() + " " + captureRequestBuilder.get(dwWindow.WIN_IMG_START_X));
            Log.d(TAG, dwWindow.WIN_IMG_END_X.getName() + " " + captureRequestBuilder.get(dwWindow.WIN_IMG_END_X));
            Log.d(TAG, dwWindow.WIN_IMG_START_Y.getName() + " " + captureRequestBuilder.get(dwWindow.WIN_IMG_START_Y));
            Log.d(TAG, dwWindow.WIN_IMG_END_Y.getName() + " " + captureRequestBuilder.get(dwWindow.WIN_IMG_END_Y));

            // isFloat selects the FLOAT_ or INT_ key of each pan, tilt, shx, shy, pitch, roll, yaw
            // and fov setting, in the same order in both branches.
            if (isFloat) {
                Log.d(TAG, dwWindow.FLOAT_PROJ_PAN.getName() + " " + captureRequestBuilder.get(dwWindow.FLOAT_PROJ_PAN));
                Log.d(TAG, dwWindow.FLOAT_PROJ_TILT.getName() + " " + captureRequestBuilder.get(dwWindow.FLOAT_PROJ_TILT));
                Log.d(TAG, dwWindow.FLOAT_PROJ_SHX.getName() + " " + captureRequestBuilder.get(dwWindow.FLOAT_PROJ_SHX));
                Log.d(TAG, dwWindow.FLOAT_PROJ_SHY.getName() + " " + captureRequestBuilder.get(dwWindow.FLOAT_PROJ_SHY));
                Log.d(TAG, dwWindow.FLOAT_PROJ_PITCH.getName() + " " + captureRequestBuilder.get(dwWindow.FLOAT_PROJ_PITCH));
                Log.d(TAG, dwWindow.FLOAT_PROJ_ROLL.getName() + " " + captureRequestBuilder.get(dwWindow.FLOAT_PROJ_ROLL));
                Log.d(TAG, dwWindow.FLOAT_PROJ_YAW.getName() + " " + captureRequestBuilder.get(dwWindow.FLOAT_PROJ_YAW));
                Log.d(TAG, dwWindow.FLOAT_PROJ_FOV.getName() + " " + captureRequestBuilder.get(dwWindow.FLOAT_PROJ_FOV));
            } else {
                Log.d(TAG, dwWindow.INT_PROJ_PAN.getName() + " " + captureRequestBuilder.get(dwWindow.INT_PROJ_PAN));
                Log.d(TAG, dwWindow.INT_PROJ_TILT.getName() + " " + captureRequestBuilder.get(dwWindow.INT_PROJ_TILT));
                Log.d(TAG, dwWindow.INT_PROJ_SHX.getName() + " " + captureRequestBuilder.get(dwWindow.INT_PROJ_SHX));
                Log.d(TAG, dwWindow.INT_PROJ_SHY.getName() + " " + captureRequestBuilder.get(dwWindow.INT_PROJ_SHY));
                Log.d(TAG, dwWindow.INT_PROJ_PITCH.getName() + " " + captureRequestBuilder.get(dwWindow.INT_PROJ_PITCH));
                Log.d(TAG, dwWindow.INT_PROJ_ROLL.getName() + " " + captureRequestBuilder.get(dwWindow.INT_PROJ_ROLL));
                Log.d(TAG, dwWindow.INT_PROJ_YAW.getName() + " " + captureRequestBuilder.get(dwWindow.INT_PROJ_YAW));
                Log.d(TAG, dwWindow.INT_PROJ_FOV.getName() + " " + captureRequestBuilder.get(dwWindow.INT_PROJ_FOV));
            }


            // Logged for every window regardless of isFloat.
            Log.d(TAG, dwWindow.PROJ_VER.getName() + " " + captureRequestBuilder.get(dwWindow.PROJ_VER));
            Log.d(TAG, dwWindow.PROJ_HOR.getName() + " " + captureRequestBuilder.get(dwWindow.PROJ_HOR));
            Log.d(TAG, dwWindow.PROJ_ZOOM.getName() + " " + captureRequestBuilder.get(dwWindow.PROJ_ZOOM));
            Log.d(TAG, dwWindow.PROJ_MIRROR.getName() + " " + captureRequestBuilder.get(dwWindow.PROJ_MIRROR));
        }

        // Stream-wide values, logged once after all windows.
        Log.d(TAG, AuxiliaryStream.WIN_NUM.getName() + " " + captureRequestBuilder.get(AuxiliaryStream.WIN_NUM));
        Log.d(TAG, AuxiliaryStream.INPUT.IN_OFFSET_FISHEYE.getName() + " " + captureRequestBuilder.get(AuxiliaryStream.INPUT.IN_OFFSET_FISHEYE));
        Log.d(TAG, AuxiliaryStream.NEED_REGEN.getName() + " " + captureRequestBuilder.get(AuxiliaryStream.NEED_REGEN));
    }

    /**
     * Logs the preview stream's dewarp request values, reading either the float or the integer
     * form of the input offsets and of the pan, tilt, shx, shy, pitch, roll, yaw and fov keys
     * according to isFloat, then the single-typed ver, hor, zoom and mirror keys and the fisheye
     * and need-regen flags. Unlike the auxiliary logger, the input offsets here follow isFloat
     * too. Each line pairs a key name with the builder's current value, or null when unset.
     */
    public static void logPreviewVendorTags(CaptureRequest.Builder captureRequestBuilder, boolean isFloat) {
        Log.d(TAG, "XXX: com.amlogic logPreviewVendorTags ");

        if (isFloat) {
            Log.d(TAG, PreviewStream.FLOAT_IN_OFFSET_X.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_IN_OFFSET_X));
            Log.d(TAG, PreviewStream.FLOAT_IN_OFFSET_Y.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_IN_OFFSET_Y));
            Log.d(TAG, PreviewStream.FLOAT_IN_OFFSET_FOV.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_IN_OFFSET_FOV));
            Log.d(TAG, PreviewStream.FLOAT_IN_OFFSET_RADIUS.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_IN_OFFSET_RADIUS));
            Log.d(TAG, PreviewStream.FLOAT_PROJ_PAN.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_PROJ_PAN));
            Log.d(TAG, PreviewStream.FLOAT_PROJ_TILT.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_PROJ_TILT));

            Log.d(TAG, PreviewStream.FLOAT_PROJ_SHX.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_PROJ_SHX));
            Log.d(TAG, PreviewStream.FLOAT_PROJ_SHY.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_PROJ_SHY));
            Log.d(TAG, PreviewStream.FLOAT_PROJ_PITCH.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_PROJ_PITCH));
            Log.d(TAG, PreviewStream.FLOAT_PROJ_ROLL.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_PROJ_ROLL));
            Log.d(TAG, PreviewStream.FLOAT_PROJ_YAW.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_PROJ_YAW));
            Log.d(TAG, PreviewStream.FLOAT_PROJ_FOV.getName() + " " + captureRequestBuilder.get(PreviewStream.FLOAT_PROJ_FOV));
        } else {
            // The integer branch reads the same settings as the float branch, key for key and in
            // the same order.
            Log.d(TAG, PreviewStream.INT_IN_OFFSET_X.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_IN_OFFSET_X));
            Log.d(TAG, PreviewStream.INT_IN_OFFSET_Y.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_IN_OFFSET_Y));
            Log.d(TAG, PreviewStream.INT_IN_OFFSET_FOV.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_IN_OFFSET_FOV));
            Log.d(TAG, PreviewStream.INT_IN_OFFSET_RADIUS.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_IN_OFFSET_RADIUS));
            Log.d(TAG, PreviewStream.INT_PROJ_PAN.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_PROJ_PAN));
            Log.d(TAG, PreviewStream.INT_PROJ_TILT.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_PROJ_TILT));

            Log.d(TAG, PreviewStream.INT_PROJ_SHX.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_PROJ_SHX));
            Log.d(TAG, PreviewStream.INT_PROJ_SHY.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_PROJ_SHY));
            Log.d(TAG, PreviewStream.INT_PROJ_PITCH.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_PROJ_PITCH));
            Log.d(TAG, PreviewStream.INT_PROJ_ROLL.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_PROJ_ROLL));
            Log.d(TAG, PreviewStream.INT_PROJ_YAW.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_PROJ_YAW));
            Log.d(TAG, PreviewStream.INT_PROJ_FOV.getName() + " " + captureRequestBuilder.get(PreviewStream.INT_PROJ_FOV));
        }

        // Logged in both modes, since each of these keys has only one type.
        Log.d(TAG, PreviewStream.PROJ_VER.getName() + " " + captureRequestBuilder.get(PreviewStream.PROJ_VER));
        Log.d(TAG, PreviewStream.PROJ_HOR.getName() + " " + captureRequestBuilder.get(PreviewStream.PROJ_HOR));
        Log.d(TAG, PreviewStream.PROJ_ZOOM.getName() + " " + captureRequestBuilder.get(PreviewStream.PROJ_ZOOM));
        Log.d(TAG, PreviewStream.PROJ_MIRROR.getName() + " " + captureRequestBuilder.get(PreviewStream.PROJ_MIRROR));

        Log.d(TAG, PreviewStream.IN_OFFSET_FISHEYE.getName() + " " + captureRequestBuilder.get(PreviewStream.IN_OFFSET_FISHEYE));
        Log.d(TAG, PreviewStream.NEED_REGEN.getName() + " " + captureRequestBuilder.get(PreviewStream.NEED_REGEN));
    }
}
