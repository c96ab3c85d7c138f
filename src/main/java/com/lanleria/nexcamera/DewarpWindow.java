/*
 * Creates the vendor request keys for one dewarp window, with the window index built into every
 * tag name. The keys fall into three groups. Projection parameters are pan, tilt, zoom,
 * horizontal, vertical, mirror, shx, shy, pitch, yaw, roll and fov, under ".auxiliary.proj<idx>".
 * The window rectangle is under ".auxiliary.win<idx>", and the image rectangle under
 * ".auxiliary.img<idx>". All keys are built once in the constructor and never reassigned here.
 * Several parameters have an Integer key and a Float key with the same name, so a request can set
 * the same tag with either value type.
 */
package com.lanleria.nexcamera;

import android.hardware.camera2.CaptureRequest;

public class DewarpWindow {
    /**
     * The default 0 is always replaced by the constructor argument.
     */
    int windowId = 0;

    /**
     * Each INT_/FLOAT_ pair shares one tag name and differs only in value type.
     */
    public CaptureRequest.Key<Integer> INT_PROJ_PAN;
    public  CaptureRequest.Key<Integer> INT_PROJ_TILT;
    public  CaptureRequest.Key<Float> FLOAT_PROJ_PAN;
    public  CaptureRequest.Key<Float> FLOAT_PROJ_TILT;
    /**
     * Zoom, horizontal and vertical exist only as Float keys, and mirror only as an Integer key.
     */
    public  CaptureRequest.Key<Float> PROJ_ZOOM;
    public  CaptureRequest.Key<Float> PROJ_HOR;
    public  CaptureRequest.Key<Float> PROJ_VER;
    public  CaptureRequest.Key<Integer> PROJ_MIRROR;
    public  CaptureRequest.Key<Integer> INT_PROJ_SHX;
    public  CaptureRequest.Key<Integer> INT_PROJ_SHY;
    public  CaptureRequest.Key<Float> FLOAT_PROJ_SHX;
    public  CaptureRequest.Key<Float> FLOAT_PROJ_SHY;


    /**
     * Pitch, yaw, roll and fov follow the same Integer and Float pairing under the projection
     * path.
     */
    public  CaptureRequest.Key<Integer> INT_PROJ_PITCH;
    public  CaptureRequest.Key<Integer> INT_PROJ_YAW;
    public  CaptureRequest.Key<Integer> INT_PROJ_ROLL;
    public  CaptureRequest.Key<Integer> INT_PROJ_FOV;
    public  CaptureRequest.Key<Float> FLOAT_PROJ_PITCH;
    public  CaptureRequest.Key<Float> FLOAT_PROJ_YAW;
    public  CaptureRequest.Key<Float> FLOAT_PROJ_ROLL;
    public  CaptureRequest.Key<Float> FLOAT_PROJ_FOV;

    /**
     * The window rectangle keys sit under ".auxiliary.win<idx>". The index follows "win" directly,
     * so index 0 gives ".auxiliary.win0.start.x" and cannot collide with the stream-wide
     * ".auxiliary.win.nums".
     */
    public  CaptureRequest.Key<Integer> WIN_START_X;
    public  CaptureRequest.Key<Integer> WIN_END_X;
    public  CaptureRequest.Key<Integer> WIN_START_Y;
    public  CaptureRequest.Key<Integer> WIN_END_Y;

    /**
     * The image rectangle keys use a separate ".auxiliary.img<idx>" path with the same start and
     * end x and y layout.
     */
    public  CaptureRequest.Key<Integer> WIN_IMG_START_X;
    public  CaptureRequest.Key<Integer> WIN_IMG_END_X;
    public  CaptureRequest.Key<Integer> WIN_IMG_START_Y;
    public  CaptureRequest.Key<Integer> WIN_IMG_END_Y;

    public DewarpWindow(int idx) {
        this.windowId = idx;

        // The index is written as plain decimal digits, so index 2 gives VENDOR_PREFIX +
        // ".auxiliary.proj2.pan" and index 10 gives ".auxiliary.proj10.pan".
        INT_PROJ_PAN = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".pan", Integer.TYPE);
        INT_PROJ_TILT = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".tilt", Integer.TYPE);
        FLOAT_PROJ_PAN = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".pan", Float.TYPE);
        FLOAT_PROJ_TILT = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".tilt", Float.TYPE);
        PROJ_ZOOM = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".zoom", Float.TYPE);
        PROJ_HOR = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".hor", Float.TYPE);
        PROJ_VER = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".ver", Float.TYPE);
        PROJ_MIRROR = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".mirror", Integer.TYPE);
        INT_PROJ_SHX = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".shx", Integer.TYPE);
        INT_PROJ_SHY = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".shy", Integer.TYPE);
        FLOAT_PROJ_SHX = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".shx", Float.TYPE);
        FLOAT_PROJ_SHY = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".shy", Float.TYPE);

        INT_PROJ_PITCH = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".pitch", Integer.TYPE);
        INT_PROJ_YAW = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".yaw", Integer.TYPE);
        INT_PROJ_ROLL = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".roll", Integer.TYPE);
        INT_PROJ_FOV = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".fov", Integer.TYPE);
        FLOAT_PROJ_PITCH = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".pitch", Float.TYPE);
        FLOAT_PROJ_YAW = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".yaw", Float.TYPE);
        FLOAT_PROJ_ROLL = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".roll", Float.TYPE);
        FLOAT_PROJ_FOV = DewarpVendorTags.createCaptureRequestKey(".auxiliary.proj" +Integer.toString(idx) + ".fov", Float.TYPE);

        WIN_START_X = DewarpVendorTags.createCaptureRequestKey(".auxiliary.win" +Integer.toString(idx) + ".start.x", Integer.TYPE);
        WIN_END_X = DewarpVendorTags.createCaptureRequestKey(".auxiliary.win" +Integer.toString(idx) + ".end.x", Integer.TYPE);
        WIN_START_Y = DewarpVendorTags.createCaptureRequestKey(".auxiliary.win" +Integer.toString(idx) + ".start.y", Integer.TYPE);
        WIN_END_Y = DewarpVendorTags.createCaptureRequestKey(".auxiliary.win" +Integer.toString(idx) + ".end.y", Integer.TYPE);

        WIN_IMG_START_X = DewarpVendorTags.createCaptureRequestKey(".auxiliary.img" + Integer.toString(idx) + ".start.x", Integer.TYPE);
        WIN_IMG_END_X = DewarpVendorTags.createCaptureRequestKey(".auxiliary.img" + Integer.toString(idx) + ".end.x", Integer.TYPE);
        WIN_IMG_START_Y = DewarpVendorTags.createCaptureRequestKey(".auxiliary.img" + Integer.toString(idx) + ".start.y", Integer.TYPE);
        WIN_IMG_END_Y = DewarpVendorTags.createCaptureRequestKey(".auxiliary.img" + Integer.toString(idx) + ".end.y", Integer.TYPE);
    }


}
