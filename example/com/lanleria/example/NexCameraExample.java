/*
 * Grants CAMERA to the Robolectric application and installs a front camera with two sizes, two AE
 * ranges and float preview dewarp tags. It then runs a PixelBufferCamera through dewarp setup,
 * opening and a capture loop, and an ExternalTextureCamera through opening and closing. Frames
 * move only when StubCamera.advanceFrames is called, so run() drives every wait and every capture
 * step itself. The printed results come from the static records on ShadowRenderingPlugin, which
 * nothing in this class resets between the two cameras.
 */
package com.lanleria.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.camera2.CameraCharacteristics;

import com.lanleria.nexcamera.ExternalTextureCamera;
import com.lanleria.nexcamera.NexCamera;
import com.lanleria.nexcamera.PixelBufferCamera;
import com.lanleria.stubs.ShadowRenderingPlugin;
import com.lanleria.stubs.StubCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Plays the Unity script's and the app's part: grants CAMERA, puts a front fisheye camera in place
 * (the camera device stand-in), drives PixelBufferCamera with dewarp and then ExternalTextureCamera,
 * and prints what reached the rendering bridge stand-in.
 * Run: mvn -B -q test -Dtest=NexCameraExample
 */
@RunWith(RobolectricTestRunner.class)
public class NexCameraExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // The permission list and its flag array are parallel: index 0 of each describes CAMERA,
        // so both are set together.
        packageInfo.requestedPermissions = new String[] {Manifest.permission.CAMERA};
        packageInfo.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        // Minimum frame durations of 33,333,333 ns and 16,666,666 ns allow about 30 fps and 60
        // fps, but both AE ranges stop at 30.
        new StubCamera("0", CameraCharacteristics.LENS_FACING_FRONT).sensorOrientation(270)
                .size(1920, 1080, 33_333_333L).size(1280, 720, 16_666_666L).fpsRange(15, 30).fpsRange(30, 30)
                .dewarp("preview", StubCamera.FLOAT_TAGS).install(context);

        PixelBufferCamera camera = new PixelBufferCamera(context);
        camera.setPreviewSize(1280, 720);
        // All dewarp settings come before openCamera. SetNumberOfWindows runs before
        // SetDewarpParam because it starts the window settings afresh and would drop window 0's
        // values.
        camera.SetDewarpStream(NexCamera.DewarpStream.PREVIEW);
        camera.SetNumberOfWindows(1);
        camera.SetDewarpInputParam("vendor.dewarp.in.fov", 190f);
        camera.SetDewarpParam(0, "vendor.dewarp.proj.pitch", 10f);
        camera.SetDewarpParam(0, "vendor.dewarp.proj.fov", 90f);
        camera.SetDewarpActive(true);
        camera.openCamera(true);
        waitForOpen(camera);
        // The first five frames let the loop and the initial dewarp settle, so the yaw change
        // below goes through as a later change to a running loop.
        camera.repeatCaptureSingleFrame();
        StubCamera.advanceFrames(5);
        camera.SetDewarpParam(0, "vendor.dewarp.proj.yaw", 45f);
        StubCamera.advanceFrames(5);

        System.out.println("PixelBufferCamera: requested " + camera.getRequestedWidth() + "x" + camera.getRequestedHeight()
                + ", fps " + camera.getFps() + ", front facing " + ShadowRenderingPlugin.frontFacing);
        for (ShadowRenderingPlugin.Frame frame : ShadowRenderingPlugin.outputFrames) {
            System.out.println("  output frame " + frame);
        }
        System.out.println("  window frames: " + ShadowRenderingPlugin.windowFrames.size());
        // Each Params holds six floats per window, in the printed order pitch, yaw, fov, pan,
        // tilt, zoom, so one window gives six values.
        for (ShadowRenderingPlugin.Params applied : ShadowRenderingPlugin.appliedDewarps) {
            System.out.println("  DewarpApplied " + applied.timestamp() + " pitch, yaw, fov, pan, tilt, zoom " + Arrays.toString(applied.params()));
        }
        System.out.println("  finished frames: " + ShadowRenderingPlugin.finishedFrames.size());
        // The pixel-buffer camera is closed before the texture camera opens, so the two never hold
        // the device at once.
        camera.close();

        ExternalTextureCamera textureCamera = new ExternalTextureCamera(context);
        textureCamera.setPreviewSize(1280, 720);
        textureCamera.openCamera();
        waitForOpen(textureCamera);
        System.out.println("ExternalTextureCamera: texture " + textureCamera.getTextureId() + ", native size "
                + ShadowRenderingPlugin.textureWidth + "x" + ShadowRenderingPlugin.textureHeight);
        textureCamera.close();
        // This flag is read after close, so it shows whether closing the texture camera reached
        // the bridge's release.
        System.out.println("  native texture released: " + ShadowRenderingPlugin.textureReleased);
    }

    /** As a script polls isCameraOpened() each frame. */
    private static void waitForOpen(NexCamera camera) {
        // This loop gives up after 100 frames without failing. Unlike the fixture's version it
        // asserts nothing, so the printing still runs if the camera never opens.
        for (int frame = 0; frame < 100 && !camera.isCameraOpened(); frame++) {
            StubCamera.advanceFrames(1);
        }
    }
}
