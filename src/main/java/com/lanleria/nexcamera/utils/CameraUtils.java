/*
 * Static helpers that read one camera's characteristics through CameraManager: the target fps
 * range nearest a requested rate, the sensor orientation, and the output sizes for an image
 * format. Each method catches CameraAccessException, prints its stack trace and returns a fallback
 * instead of throwing, null for the range and the sizes and -1 for the orientation, so callers
 * must check what comes back.
 */
package com.lanleria.nexcamera.utils;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Range;
import android.util.Size;

public class CameraUtils {
    public static final String TAG = "CameraUtils";

    /**
     * get the available fps range closest to the given fps
     */
    public static Range<Integer> getClosestFpsRange(int fps, CameraManager manager, String cameraId) {
        Range<Integer> bestRange = null;
        try {
            CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
            Range<Integer>[] fpsRanges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

            if (fpsRanges != null && fpsRanges.length > 0) {
                Range<Integer> bestRangeTemp = fpsRanges[0];
                // The score sums how far both ends of a range lie from fps. For fps 30, [15,30]
                // scores 15 and [30,30] scores 0, so [30,30] wins. Ties keep the earlier range
                // because the comparison is strict, and seeding with the first range means the
                // loop's first pass changes nothing.
                int minDiff = Math.abs(bestRangeTemp.getUpper() - fps) + Math.abs(bestRangeTemp.getLower() - fps);

                for (Range<Integer> range : fpsRanges) {
                    int currentDiff = Math.abs(range.getUpper() - fps) + Math.abs(range.getLower() - fps);

                    if (currentDiff < minDiff) {
                        minDiff = currentDiff;
                        bestRangeTemp = range;
                    }
                }
                bestRange = bestRangeTemp;
                Log.d(TAG, "Closest Fps: " + bestRange);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        // Null when the camera lists no fps ranges or its characteristics cannot be read.
        return bestRange;
    }

    public static int requestSensorOrientation(CameraManager manager, String cameraId) {
        // Stays -1 when the characteristics cannot be read, since the exception is caught here.
        int ret_orientation = -1;
        try {
            CameraCharacteristics c = manager.getCameraCharacteristics(cameraId);
            ret_orientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return ret_orientation;
    }

    public static Size[] getOutputSizes(CameraManager manager, String cameraId, int imageFormat) {
        // Stays null when the characteristics cannot be read.
        Size[] sizes = null;
        try {
            CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap streamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            sizes = streamConfigurationMap.getOutputSizes(imageFormat);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return sizes;
    }
}
