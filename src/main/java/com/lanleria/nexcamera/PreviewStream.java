/*
 * Defines the vendor metadata keys for dewarping the preview stream: one camera characteristic key
 * that reports the value type, and capture request keys for the input offset and projection
 * settings. Many settings come as an INT_ and FLOAT_ pair built from the same name suffix,
 * differing only in value type. DewarpUtils reads CHECK_IS_SUPPORT_FLOAT, where a value of 1 means
 * float, and its logPreviewVendorTags reads the FLOAT_ or INT_ half of each pair according to its
 * isFloat flag. All keys are built once, as static fields, through DewarpVendorTags.
 */
package com.lanleria.nexcamera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

public class PreviewStream {

    /**
     * Read from the camera characteristics, not from a capture request.
     * IsDewarpPreivewSupportFloat matches it by name and treats a value of 1 as float support; any
     * other value, a null value or a missing key counts as no float support.
     */
    public static final CameraCharacteristics.Key<Integer> CHECK_IS_SUPPORT_FLOAT = DewarpVendorTags.createCameraCharacteristicKey(".preview.type");

    /**
     * Integer form of the input offset keys. Each suffix here is reused by a FLOAT_ key below with
     * float.class, and logPreviewVendorTags reads only one of the two forms per call.
     */
    public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_X = DewarpVendorTags.createCaptureRequestKey(".preview.in.offset.x", int.class);
    public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_Y = DewarpVendorTags.createCaptureRequestKey(".preview.in.offset.y", int.class);
    public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_FOV = DewarpVendorTags.createCaptureRequestKey(".preview.in.offset.fov", int.class);
    public static final CaptureRequest.Key<Integer> INT_IN_OFFSET_RADIUS = DewarpVendorTags.createCaptureRequestKey(".preview.in.offset.radius", int.class);

    /**
     * Float counterparts of the four integer input offset keys above, same suffixes and same
     * order.
     */
    public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_X = DewarpVendorTags.createCaptureRequestKey(".preview.in.offset.x", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_Y = DewarpVendorTags.createCaptureRequestKey(".preview.in.offset.y", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_FOV = DewarpVendorTags.createCaptureRequestKey(".preview.in.offset.fov", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_IN_OFFSET_RADIUS = DewarpVendorTags.createCaptureRequestKey(".preview.in.offset.radius", float.class);


    /**
     * Has only an integer form, so logPreviewVendorTags logs it in both the float and the integer
     * mode.
     */
    public static final CaptureRequest.Key<Integer> IN_OFFSET_FISHEYE = DewarpVendorTags.createCaptureRequestKey(".preview.in.offset.fisheye", int.class);

    /**
     * CheckSupportPreviewDewarp looks for this key's name among the camera's request keys.
     */
    public static final CaptureRequest.Key<Integer> NEED_REGEN = DewarpVendorTags.createCaptureRequestKey(".preview.need.regen", int.class);

    /**
     * Pan and tilt come in an integer pair here and a float pair just below; the isFloat flag in
     * the logger picks one pair.
     */
    public static final CaptureRequest.Key<Integer> INT_PROJ_PAN = DewarpVendorTags.createCaptureRequestKey(".preview.proj.pan", int.class);
    public static final CaptureRequest.Key<Integer> INT_PROJ_TILT = DewarpVendorTags.createCaptureRequestKey(".preview.proj.tilt", int.class);

    public static final CaptureRequest.Key<Float> FLOAT_PROJ_PAN = DewarpVendorTags.createCaptureRequestKey(".preview.proj.pan", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_TILT = DewarpVendorTags.createCaptureRequestKey(".preview.proj.tilt", float.class);

    /**
     * These four have a single type each and are logged in both modes: zoom, hor and ver are
     * floats, while mirror is an integer.
     */
    public static final CaptureRequest.Key<Float> PROJ_ZOOM = DewarpVendorTags.createCaptureRequestKey(".preview.proj.zoom", float.class);
    public static final CaptureRequest.Key<Float> PROJ_HOR = DewarpVendorTags.createCaptureRequestKey(".preview.proj.hor", float.class);
    public static final CaptureRequest.Key<Float> PROJ_VER = DewarpVendorTags.createCaptureRequestKey(".preview.proj.ver", float.class);
    public static final CaptureRequest.Key<Integer> PROJ_MIRROR = DewarpVendorTags.createCaptureRequestKey(".preview.proj.mirror", int.class);

    /**
     * Integer shx and shy; the float pair follows with the same suffixes.
     */
    public static final CaptureRequest.Key<Integer> INT_PROJ_SHX = DewarpVendorTags.createCaptureRequestKey(".preview.proj.shx", int.class);
    public static final CaptureRequest.Key<Integer> INT_PROJ_SHY = DewarpVendorTags.createCaptureRequestKey(".preview.proj.shy", int.class);

    public static final CaptureRequest.Key<Float> FLOAT_PROJ_SHX = DewarpVendorTags.createCaptureRequestKey(".preview.proj.shx", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_SHY = DewarpVendorTags.createCaptureRequestKey(".preview.proj.shy", float.class);

    /**
     * Integer pitch, yaw, roll and fov; the float keys below reuse these four suffixes.
     */
    public static final CaptureRequest.Key<Integer> INT_PROJ_PITCH = DewarpVendorTags.createCaptureRequestKey(".preview.proj.pitch", int.class);
    public static final CaptureRequest.Key<Integer> INT_PROJ_YAW = DewarpVendorTags.createCaptureRequestKey(".preview.proj.yaw", int.class);
    public static final CaptureRequest.Key<Integer> INT_PROJ_ROLL = DewarpVendorTags.createCaptureRequestKey(".preview.proj.roll", int.class);
    public static final CaptureRequest.Key<Integer> INT_PROJ_FOV = DewarpVendorTags.createCaptureRequestKey(".preview.proj.fov", int.class);

    public static final CaptureRequest.Key<Float> FLOAT_PROJ_PITCH = DewarpVendorTags.createCaptureRequestKey(".preview.proj.pitch", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_YAW = DewarpVendorTags.createCaptureRequestKey(".preview.proj.yaw", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_ROLL = DewarpVendorTags.createCaptureRequestKey(".preview.proj.roll", float.class);
    public static final CaptureRequest.Key<Float> FLOAT_PROJ_FOV = DewarpVendorTags.createCaptureRequestKey(".preview.proj.fov", float.class);

}
