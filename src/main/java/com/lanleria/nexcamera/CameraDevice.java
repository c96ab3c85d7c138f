/*
 * Describes one camera: it stores the id, facing and fov, asks DewarpUtils whether the two dewarp
 * modes are supported, and lists the capture modes the camera can sustain. Each YUV_420_888 output
 * size is paired with each distinct upper bound of the auto-exposure target fps ranges. A pair is
 * kept only if the size's minimum frame duration fits in one frame period at that rate. The
 * default mode is 1920x1080 at 30 fps when present, otherwise the first listed mode, and null when
 * none qualify.
 */
package com.lanleria.nexcamera;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import com.lanleria.nexcamera.utils.DewarpUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CameraDevice {

    public String deviceId;
    public boolean isFrontFacing;

    public float fov = 0f;

    public static int DEFAULT_WIDTH = 1920;
    public static int DEFAULT_HEIGHT = 1080;
    public static int DEFAULT_FPS = 30;
    /**
     * The same format is used to list the sizes and to look up each size's minimum frame duration,
     * so both queries describe the same stream.
     */
    int format = ImageFormat.YUV_420_888;

    private ArrayList<Specification> specifications = new ArrayList<>();

    private Specification defaultSpecification = null;

    /**
     * Both flags are set once by the constructor from DewarpUtils and not changed afterwards.
     */
    private boolean isSupportPreviewDewarp = false;
    private boolean isSupportAuxDewarp = false;



    /**
     * Throws CameraAccessException if the characteristics cannot be read.
     */
    public CameraDevice(String deviceId, boolean isFrontFacing, float fov, CameraManager manager) throws CameraAccessException {

        this.deviceId = deviceId;
        this.isFrontFacing = isFrontFacing;
        this.fov = fov;

        isSupportPreviewDewarp = DewarpUtils.CheckSupportPreviewDewarp(manager, deviceId);
        isSupportAuxDewarp = DewarpUtils.CheckSupportAuxiliaryDewarp(manager, deviceId);

        Log.d("CameraDevice", "isSupportAuxDewarp: " + isSupportAuxDewarp);
        CameraCharacteristics chars = manager.getCameraCharacteristics(deviceId);
        StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Range<Integer>[] ranges = chars.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        Size[] sizes = map.getOutputSizes(format);
        // A set removes duplicate upper bounds, so ranges [15,30] and [30,30] yield a single 30.
        Set<Integer> fpsSet = new HashSet<>();
        for (int i = 0; i < ranges.length; ++i) {
            int fps = ranges[i].getUpper();
            fpsSet.add(fps);
        }

        for (int i = 0; i < sizes.length; ++i) {
            int width = sizes[i].getWidth();
            int height = sizes[i].getHeight();
            long minFrameDuration = map.getOutputMinFrameDuration(format, sizes[i]);

            for (Integer fps: fpsSet) {
                // The frame period is in nanoseconds with integer division: at 30 fps the limit is
                // 1000000000 / 30 = 33333333, so a size with a minimum duration of 16666666 passes
                // at 30 and also at 60, where the limit is 16666666.
                if (minFrameDuration <= 1000000000 / fps) {
                    Specification specification = new Specification(width, height, fps);

                    // If more than one entry matched, the last match would win.
                    if (specification.width == DEFAULT_WIDTH &&
                            specification.height == DEFAULT_HEIGHT &&
                            specification.fps == DEFAULT_FPS) {
                        defaultSpecification = specification;
                    }
                    specifications.add(specification);
                }

            }
        }

        // The fallback takes the first entry, and its fps depends on the HashSet iteration order.
        if (defaultSpecification == null) {
            if (specifications.size() > 0) {
                defaultSpecification = specifications.get(0);
            }
        }
    }

    /**
     * Valid indices are 0 to getSpecificationCount() - 1; any other index throws
     * IndexOutOfBoundsException.
     */
    public Specification getSpecification(int idx) {
        return specifications.get(idx);
    }
    public int getSpecificationCount() {
        return specifications.size();
    }

    /**
     * Returns null when the camera reported no size and rate that passed the frame-duration check.
     */
    public Specification getDefaultSpecification() {
        return defaultSpecification;
    }


    public static class Specification {

        int width;
        int height;
        int fps;

        public Specification(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            this.fps = fps;
        }


    }
}
