/*
 * Declares the vendor camera2 keys for an auxiliary dewarp stream, each built through
 * DewarpVendorTags so its name is VENDOR_PREFIX plus an ".auxiliary" suffix. One shared Instance
 * holds an array of DewarpWindow objects, which carry the per-window keys, while the keys here
 * apply to the whole stream or its input. In INPUT, each offset has an Integer key and a Float key
 * with the same tag name that differ only in value type.
 */
package com.lanleria.nexcamera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

public class AuxiliaryStream {

    /**
     * Created eagerly when the class loads and shared by all callers.
     */
    static public AuxiliaryStream Instance = new AuxiliaryStream();

    /**
     * Has no initializer, so it stays null until a caller assigns an array of windows.
     */
    public DewarpWindow[] windows;

    /**
     * Read from CameraCharacteristics as an Integer under ".auxiliary.type".
     */
    public static final CameraCharacteristics.Key<Integer> CHECK_IS_SUPPORT_FLOAT =
        DewarpVendorTags.createCameraCharacteristicKey(".auxiliary.type");

    public static final CaptureRequest.Key<Integer> WIN_NUM =
            DewarpVendorTags.createKey(".auxiliary.win.nums", Integer.TYPE, CaptureRequest.Key.class);
    public static final CaptureRequest.Key<Integer> NEED_REGEN =
            DewarpVendorTags.createKey(".auxiliary.need.regen", Integer.TYPE, CaptureRequest.Key.class);

    public static class INPUT {
        public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_X =
                DewarpVendorTags.createKey(".auxiliary.in.offset.x", Integer.TYPE, CaptureRequest.Key.class);
        public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_Y =
                DewarpVendorTags.createKey(".auxiliary.in.offset.y", Integer.TYPE, CaptureRequest.Key.class);
        public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_FOV =
                DewarpVendorTags.createKey(".auxiliary.in.offset.fov", Integer.TYPE, CaptureRequest.Key.class);
        public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_RADIUS =
                DewarpVendorTags.createKey(".auxiliary.in.offset.radius", Integer.TYPE, CaptureRequest.Key.class);

        /**
         * These use the same tag names as the Integer keys above, so a request addresses the same
         * vendor tag through either type.
         */
        public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_X =
                DewarpVendorTags.createKey(".auxiliary.in.offset.x", Float.TYPE, CaptureRequest.Key.class);
        public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_Y =
                DewarpVendorTags.createKey(".auxiliary.in.offset.y", Float.TYPE, CaptureRequest.Key.class);
        public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_FOV =
                DewarpVendorTags.createKey(".auxiliary.in.offset.fov", Float.TYPE, CaptureRequest.Key.class);
        public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_RADIUS =
                DewarpVendorTags.createKey(".auxiliary.in.offset.radius", Float.TYPE, CaptureRequest.Key.class);

        public static final CaptureRequest.Key<Integer> IN_OFFSET_FISHEYE =
                DewarpVendorTags.createKey(".auxiliary.in.offset.fisheye", Integer.TYPE, CaptureRequest.Key.class);
    }

}
