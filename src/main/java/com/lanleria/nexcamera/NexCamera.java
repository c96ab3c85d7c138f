/*
 * Opens a Camera2 device onto surfaces the caller supplies and runs a capture loop that submits
 * one request at a time. Each request can carry fisheye dewarp values, either for one preview
 * window or for several auxiliary windows stacked as horizontal bands. openCamera leads to
 * onOpened, which creates the session; onConfigured then builds the base request and marks the
 * camera open. repeatCaptureSingleFrame starts a loop that asks produceCaptureRequest for the next
 * request every 16 ms. Completions decode the values back, advance a shared dewarp state and
 * report through DewarpApplied and RenderingPlugin.finishFrame. Surfaces, fps, ZSL and window
 * count must be set before openCamera.
 */
package com.lanleria.nexcamera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Trace;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.lanleria.nexcamera.utils.CameraUtils;
import com.lanleria.nexcamera.utils.DewarpUtils;
import com.lanleria.nexcamera.utils.RenderingPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NexCamera {
    static final String TAG = "NexCamera";

    /**
     * Selects which vendor key set the dewarp methods write and read back. PREVIEW uses a single
     * window's keys; AUXILIARY uses one key group per window plus a window count.
     */
    public enum DewarpStream {PREVIEW, AUXILIARY}

    /**
     * Until SetZSL is called, the ZSL control keeps the template's value. onConfigured reads both
     * flags once, into the builder that every later request comes from.
     */
    private boolean shouldSetZSLExplicitly = false;
    private boolean isZSL = false;
    /**
     * Filled by openCamera from DewarpUtils. They choose float or int keys both when projection
     * values are written and when they are decoded, so the writer and the reader agree.
     */
    private boolean isDewarpPreviewSupportFloat = false;
    private boolean isDewarpAuxiliarySupportFloat = false;

    /**
     * Replaced in onConfigured by the range CameraUtils picks for targetFps; the 30–30 value only
     * holds until then.
     */
    Range<Integer> fpsRange = new Range<Integer>(30, 30);
    /**
     * Holds six floats per window in the order pitch, yaw, fov, pan, tilt, zoom, and is sized in
     * onCaptureCompleted. It keeps the last decoded values between REGEN completions, and this
     * same array is handed to DewarpApplied and finishFrame.
     */
    float[] dewarpParamBuffer;

    /**
     * 將已套用的校正參數與其時間戳通知原生層。
     */
    public static native void DewarpApplied(long timestamp, float[] dewarpParam, int numElement);
    /**
     * Fisheye input values keyed by vendor.dewarp.in.* names, shared by all windows. Keys never
     * set fall back to the defaults written in the Set...DewarpParam methods.
     * ReinitializeDewarpSettings does not clear this map.
     */
    HashMap<String, Float> dewarpInputSetting = new HashMap<>();
    /**
     * One map per window, where index i is window i. ReinitializeDewarpSettings rebuilds it with
     * numberOfWindows empty maps, which drops any values set before.
     */
    List<HashMap<String, Float>> dewarpWindowSettings = new ArrayList<>();
    long dewarpTimestamp = -1L;

    /**
     * When producer is true, onConfigured starts a repeating request by itself, so no call to
     * startRepeatCapture is needed.
     */
    public NexCamera(Context ctx, boolean producer) {
        this(ctx);
        shouldAutoStartCapture = producer;
        ReinitializeDewarpSettings();
    }

    /**
     * The given surface joins targetSurfaces. It becomes an output of the session created in
     * onOpened and a target of the request builder.
     */
    public NexCamera(Surface previewSurface, Context ctx) {
        this(ctx);
        targetSurfaces.add(previewSurface);
        ReinitializeDewarpSettings();
    }

    /**
     * Field initializers, including those written further down, run before this body. So
     * targetSurfaces, the dewarp lists, the state handler and numberOfWindows = 1 are ready here.
     * Two threads start: backgroundThread runs camera and capture callbacks, and captureThread
     * runs the capture loop. close() quits both and nulls their handlers.
     */
    public NexCamera(Context ctx) {
        this.ctx = ctx;

        cameraManager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);

        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundThreadHandler = new Handler(backgroundThread.getLooper());

        captureThread = new HandlerThread("CameraCaptureRequest");
        captureThread.start();
        captureThreadHandler = new Handler(captureThread.getLooper());

        // Builds one empty map per window. With the default of one window, SetDewarpParam(0, …)
        // works before SetNumberOfWindows is ever called.
        ReinitializeDewarpSettings();
    }

    /**
     * Only the auxiliary window layout reads this size, splitting its height into bands; it does
     * not pick the camera's output size.
     */
    public void setPreviewSize(int width, int height) {
        previewSize = new Size(width, height);
    }

    /**
     * Read once in onConfigured to pick an AE fps range, so it must be set before the session is
     * configured.
     */
    public void setTargetFps(int fps) {
        targetFps = fps;
    }

    /**
     * Add surfaces before openCamera. The list is handed to createCaptureSession in onOpened and
     * walked again in onConfigured to add request targets.
     */
    public void addSurface(Surface surface) {
        targetSurfaces.add(surface);
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public int getSensorOrientation() {
        return sensorOrientation;
    }

    /**
     * The open is asynchronous: on return it has only been requested. isCameraOpened() turns true
     * in onConfigured, and isCameraConfigSuccess() turns false on any failure along the way, so
     * callers poll both.
     */
    public void openCamera(@NonNull String cameraId) {
        // Reset here. The permission check, onError, onConfigureFailed and a CameraAccessException
        // in onOpened or onConfigured clear it again.
        isCameraConfigSuccess = true;

        try {
            // A denied permission becomes an exception that the catch below turns into a failed
            // configuration, without calling openCamera.
            if (ctx.getPackageManager().checkPermission(Manifest.permission.CAMERA, ctx.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                throw new Exception("No Camera Permission");
            }

            cameraManager.openCamera(cameraId, mCameraStateCallback, backgroundThreadHandler);
            // These reads only query characteristics, so they run on the caller's thread without
            // waiting for onOpened. The support flags they fill are read later, when dewarp keys
            // are written and decoded.
            sensorOrientation = CameraUtils.requestSensorOrientation(cameraManager, cameraId);

            isDewarpPreviewSupportFloat = DewarpUtils.IsDewarpPreivewSupportFloat(cameraManager, cameraId);
            isDewarpAuxiliarySupportFloat = DewarpUtils.IsDewarpAuxiliarySupportFloat(cameraManager, cameraId);

            Log.d(TAG, "Sensor Orientation: " + sensorOrientation);
        } catch (Exception e) {
            isCameraConfigSuccess = false;
            e.printStackTrace();
        }
    }

    /**
     * 關閉相機。
     */
    public void close() {
        // Taking lock waits for a capture-loop pass that is already inside its block. Setting
        // isCameraOpened to false makes the next pass return without reposting itself.
        synchronized (lock) {
            try {
                isCameraOpened = false;

                if (captureSession != null) {
                    // Repeating and queued captures are stopped before the session is closed, and
                    // the session is closed before the device. A session already closed (device
                    // disconnected or in error) throws here; the device and threads still close.
                    try {
                        captureSession.stopRepeating();
                        captureSession.abortCaptures();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    captureSession.close();
                    captureSession = null;
                }

                if (mCamera != null) {
                    mCamera.close();
                    mCamera = null;
                }

                if (captureThreadHandler != null) {
                    // Removes queued loop passes. With the field nulled, a pass that reads it
                    // after this point does not repost.
                    captureThreadHandler.removeCallbacksAndMessages(null);
                    captureThreadHandler = null;
                }

                if (captureThread != null) {
                    captureThread.quitSafely();
                    captureThread = null;
                }

                if (backgroundThreadHandler != null) {
                    backgroundThreadHandler.removeCallbacksAndMessages(null);
                    backgroundThreadHandler = null;
                }

                if (backgroundThread != null) {
                    backgroundThread.quitSafely();
                    backgroundThread = null;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public float getFps() {
        return fps;
    }

    /**
     * Posts the self-reposting captureRunnable. Calling this again while a loop runs queues a
     * second copy; both copies then share the drainCount/processCount gate, so submissions stay
     * one at a time.
     */
    public void repeatCaptureSingleFrame() {
        Log.d(TAG, "repeatCaptureSingleFrame");
        if (captureThreadHandler != null)
            captureThreadHandler.post(captureRunnable);
    }

    /**
     * Writes dewarp keys only when a window list is non-empty. The method chosen by
     * curDewarpStream also sets NEED_REGEN to 1 on the builder.
     */
    void PrepareDewarpParam(CaptureRequest.Builder builder) {
        boolean shouldSetDewarpParam = dewarpInputSetting != null && dewarpWindowSettings != null && !dewarpWindowSettings.isEmpty();

        if (shouldSetDewarpParam) {
            if (curDewarpStream == DewarpStream.PREVIEW) {
                SetPreviewDewarpParamAccordingToSupportType(builder);
            } else if (curDewarpStream == DewarpStream.AUXILIARY) {
                SetAuxiliaryDewarpParamAccordingToSupportType(builder);
            }
        }
    }

    /**
     * A key absent from the request reads as null and maps to 0. A value that is not a Number
     * would fail the cast.
     */
    private float getSafeFloatValue(Object value) {
        return value != null ? ((Number) value).floatValue() : 0f;
    }

    private int getSafeIntValue(Object value) {
        return value != null ? ((Number) value).intValue() : 0;
    }



    /**
     * Reads the dewarp values back from the submitted request, not from the capture result, and
     * packs them into dewarpParamBuffer. onCaptureCompleted sizes the buffer to numberOfWindows *
     * 6 first; this is the only caller shown.
     */
    void decodeDewarpParamBuffer(@NonNull CaptureRequest request) throws CameraAccessException {
        if (curDewarpStream == NexCamera.DewarpStream.PREVIEW) {
            Trace.beginSection("NexCamera: check dewarp support float");
            boolean isPreviewSupportFloat = isDewarpPreviewSupportFloat;
            Trace.endSection();

            float pitch;
            float yaw;
            float fov;
            float pan;
            float tilt;
            float zoom;

            Trace.beginSection("NexCamera: get dewarp params");
            // Float or int keys follow the same flag used when writing. An int key therefore gives
            // back the truncated value: 12.7 is written as 12 and decodes as 12.0.
            pitch = isPreviewSupportFloat ? getSafeFloatValue(request.get(PreviewStream.FLOAT_PROJ_PITCH)) : getSafeFloatValue(request.get(PreviewStream.INT_PROJ_PITCH));
            yaw = isPreviewSupportFloat ? getSafeFloatValue(request.get(PreviewStream.FLOAT_PROJ_YAW)) : getSafeFloatValue(request.get(PreviewStream.INT_PROJ_YAW));
            fov = isPreviewSupportFloat ? getSafeFloatValue(request.get(PreviewStream.FLOAT_PROJ_FOV)) : getSafeFloatValue(request.get(PreviewStream.INT_PROJ_FOV));
            pan = isPreviewSupportFloat ? getSafeFloatValue(request.get(PreviewStream.FLOAT_PROJ_PAN)) : getSafeFloatValue(request.get(PreviewStream.INT_PROJ_PAN));
            tilt = isPreviewSupportFloat ? getSafeFloatValue(request.get(PreviewStream.FLOAT_PROJ_TILT)) : getSafeFloatValue(request.get(PreviewStream.INT_PROJ_TILT));
            // Zoom has a single float key on both paths, matching how it is written.
            zoom = getSafeFloatValue(request.get(PreviewStream.PROJ_ZOOM));
            Trace.endSection();

            Log.d(TAG, "[decode] pitch " + pitch + " yaw " + yaw + " fov " + fov + " pan " + pan + " tilt " + tilt + " zoom " + zoom);

            // Preview fills slots 0–5. When more than one window is configured, the remaining
            // slots keep their earlier values.
            Trace.beginSection("NexCamera: assign params to buffer");
            dewarpParamBuffer[0] = pitch;
            dewarpParamBuffer[1] = yaw;
            dewarpParamBuffer[2] = fov;
            dewarpParamBuffer[3] = pan;
            dewarpParamBuffer[4] = tilt;
            dewarpParamBuffer[5] = zoom;
            Trace.endSection();

        } else if (curDewarpStream == NexCamera.DewarpStream.AUXILIARY) {
            boolean isAuxiliarySupportFloat = isDewarpAuxiliarySupportFloat;
            // Window i lands in slots 6*i to 6*i+5. With 3 windows the buffer holds 18 floats, and
            // window 2's pitch is slot 12.
            int pointer = 0;
            for (int i = 0; i < numberOfWindows; i++) {
                // Reads the window key array that SetAuxiliaryDewarpParamAccordingToSupportType
                // creates for the current count, so that method must have run after the last count
                // change.
                float pitch = isAuxiliarySupportFloat ? getSafeFloatValue(request.get(AuxiliaryStream.Instance.windows[i].FLOAT_PROJ_PITCH)) : getSafeFloatValue(request.get(AuxiliaryStream.Instance.windows[i].INT_PROJ_PITCH));
                float yaw = isAuxiliarySupportFloat ? getSafeFloatValue(request.get(AuxiliaryStream.Instance.windows[i].FLOAT_PROJ_YAW)) : getSafeFloatValue(request.get(AuxiliaryStream.Instance.windows[i].INT_PROJ_YAW));
                float fov = isAuxiliarySupportFloat ? getSafeFloatValue(request.get(AuxiliaryStream.Instance.windows[i].FLOAT_PROJ_FOV)) : getSafeFloatValue(request.get(AuxiliaryStream.Instance.windows[i].INT_PROJ_FOV));
                float pan = isAuxiliarySupportFloat ? getSafeFloatValue(request.get(AuxiliaryStream.Instance.windows[i].FLOAT_PROJ_PAN)) : getSafeFloatValue(request.get(AuxiliaryStream.Instance.windows[i].INT_PROJ_PAN));
                float tilt = isAuxiliarySupportFloat ? getSafeFloatValue(request.get(AuxiliaryStream.Instance.windows[i].FLOAT_PROJ_TILT)) : getSafeFloatValue(request.get(AuxiliaryStream.Instance.windows[i].INT_PROJ_TILT));
                float zoom = getSafeFloatValue(request.get(AuxiliaryStream.Instance.windows[i].PROJ_ZOOM));

                dewarpParamBuffer[pointer++] = pitch;
                dewarpParamBuffer[pointer++] = yaw;
                dewarpParamBuffer[pointer++] = fov;
                dewarpParamBuffer[pointer++] = pan;
                dewarpParamBuffer[pointer++] = tilt;
                dewarpParamBuffer[pointer++] = zoom;
            }
        }
    }

    /**
     * Produces the next capture request according to the current dewarp state.
     */
    public CaptureRequest produceCaptureRequest() throws CameraAccessException {
        // This method moves the state INITIALIZE → INITIALIZING and IDLE/COMPLETED → QUEUING. The
        // capture callbacks move INITIALIZING and QUEUING to COMPLETED, and the next call here
        // moves COMPLETED to IDLE.
        CaptureRequest request = lastCaptureRequest;

        // Control falls through to reuse the last request when dewarp is off. It also falls
        // through in INITIALIZING or QUEUING, and in IDLE with no pending change.
        if (isDewarpActive) {
            if (dewarpStateHandler.getCurDewarpState() == DewarpState.INITIALIZE) {
                Log.d(TAG, "Produce initialize regen request");
                // shouldRegen is left set here. Changes made before init are sent by a regen pass
                // once the state reaches COMPLETED.
                PrepareDewarpParam(captureRequestBuilder);

                // The tag holds the wall-clock millis after REGEN_. onCaptureCompleted splits on
                // '_' to get it back and log the round trip: REGEN_1000 completing at 1016 logs 16
                // ms.
                String requestTag = "REGEN_" + System.currentTimeMillis();
                dewarpStateHandler.setCurDewarpState(DewarpState.INITIALIZING);
                captureRequestBuilder.setTag(requestTag);
                return captureRequestBuilder.build();
            }
            else if (shouldRegen && (dewarpStateHandler.getCurDewarpState() == DewarpState.IDLE || dewarpStateHandler.getCurDewarpState() == DewarpState.COMPLETED)) {
                Trace.beginSection("NexCamera: prepare regen request");
                // Cleared before the values are read, so a value set meanwhile raises it again.
                shouldRegen = false;
                PrepareDewarpParam(captureRequestBuilder);

                String requestTag = "REGEN_" + System.currentTimeMillis();
                captureRequestBuilder.setTag(requestTag);
                Log.d(TAG, "Produce regen request " + requestTag);

                dewarpStateHandler.setCurDewarpState(DewarpState.QUEUING);
                CaptureRequest regenRequest = captureRequestBuilder.build();
                Trace.endSection();
                return regenRequest;
            }
            else if (dewarpStateHandler.getCurDewarpState() == DewarpState.COMPLETED) {
                // NEED_REGEN goes back to 0, but the tag is not reset, so this request still
                // carries the last REGEN_ tag. Its completion decodes again but, outside
                // INITIALIZING and QUEUING, calls no DewarpApplied.
                captureRequestBuilder.set(curDewarpStream == NexCamera.DewarpStream.PREVIEW ? PreviewStream.NEED_REGEN :  AuxiliaryStream.NEED_REGEN, 0);

                dewarpStateHandler.setCurDewarpState(DewarpState.IDLE);
                return captureRequestBuilder.build();
            }
        }

        // The request built in onConfigured has no tag and is reused as is. A leftover REGEN_
        // request is rebuilt once as NORMAL with NEED_REGEN 0, and later calls reuse that NORMAL
        // request without rebuilding.
        Object tag = request.getTag();
        if (tag instanceof String && !((String)tag).startsWith("NORMAL")) {
            captureRequestBuilder.setTag("NORMAL");

            captureRequestBuilder.set(curDewarpStream == NexCamera.DewarpStream.PREVIEW ? PreviewStream.NEED_REGEN :  AuxiliaryStream.NEED_REGEN, 0);
            request = captureRequestBuilder.build();
        }

        return request;
    }

    /**
     * Writes the fisheye input values and window 0's projection into the builder; other windows'
     * maps are ignored for preview. Keys missing from the maps get the defaults given here, so an
     * unset proj.fov writes 110.
     */
    void SetPreviewDewarpParamAccordingToSupportType(CaptureRequest.Builder captureRequestBuilder) {
        if (dewarpInputSetting == null || dewarpWindowSettings == null || dewarpWindowSettings.isEmpty()) {
            return;
        }

        // Fish eye parameters
        if (isDewarpPreviewSupportFloat) {
            captureRequestBuilder.set(PreviewStream.FLOAT_IN_OFFSET_X, dewarpInputSetting.getOrDefault("vendor.dewarp.in.offset_x", 0.f));
            captureRequestBuilder.set(PreviewStream.FLOAT_IN_OFFSET_Y, dewarpInputSetting.getOrDefault("vendor.dewarp.in.offset_y", 0.f));
            captureRequestBuilder.set(PreviewStream.FLOAT_IN_OFFSET_FOV, dewarpInputSetting.getOrDefault("vendor.dewarp.in.fov", 180.f));
            captureRequestBuilder.set(PreviewStream.FLOAT_IN_OFFSET_RADIUS, dewarpInputSetting.getOrDefault("vendor.dewarp.in.radius", 2229.f));

            // Projection parameters
            captureRequestBuilder.set(PreviewStream.FLOAT_PROJ_PAN, dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.pan", 0.f));
            captureRequestBuilder.set(PreviewStream.FLOAT_PROJ_TILT, dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.tilt", 0.f));
            captureRequestBuilder.set(PreviewStream.FLOAT_PROJ_SHX, dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.shx", 0.f));
            captureRequestBuilder.set(PreviewStream.FLOAT_PROJ_SHY, dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.shy", 0.f));
            captureRequestBuilder.set(PreviewStream.FLOAT_PROJ_PITCH, dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.pitch", 0.f));
            captureRequestBuilder.set(PreviewStream.FLOAT_PROJ_ROLL, dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.roll", 0.f));
            captureRequestBuilder.set(PreviewStream.FLOAT_PROJ_YAW, dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.yaw", 0.f));
            captureRequestBuilder.set(PreviewStream.FLOAT_PROJ_FOV, dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.fov", 110.f));
        } else {
            // The int keys take Float.intValue, which truncates toward zero: 2.9 becomes 2 and
            // -2.9 becomes -2.
            captureRequestBuilder.set(PreviewStream.INT_IN_OFFSET_X, (dewarpInputSetting.getOrDefault("vendor.dewarp.in.offset_x", 0.f)).intValue());
            captureRequestBuilder.set(PreviewStream.INT_IN_OFFSET_Y, (dewarpInputSetting.getOrDefault("vendor.dewarp.in.offset_y", 0.f)).intValue());
            captureRequestBuilder.set(PreviewStream.INT_IN_OFFSET_FOV, (dewarpInputSetting.getOrDefault("vendor.dewarp.in.fov", 180.f)).intValue());
            captureRequestBuilder.set(PreviewStream.INT_IN_OFFSET_RADIUS, (dewarpInputSetting.getOrDefault("vendor.dewarp.in.radius", 2229.f)).intValue());

            // Projection parameters
            captureRequestBuilder.set(PreviewStream.INT_PROJ_PAN, (dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.pan", 0.f)).intValue());
            captureRequestBuilder.set(PreviewStream.INT_PROJ_TILT, (dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.tilt", 0.f)).intValue());
            captureRequestBuilder.set(PreviewStream.INT_PROJ_SHX, (dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.shx", 0.f)).intValue());
            captureRequestBuilder.set(PreviewStream.INT_PROJ_SHY, (dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.shy", 0.f)).intValue());
            captureRequestBuilder.set(PreviewStream.INT_PROJ_PITCH, (dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.pitch", 0.f)).intValue());
            captureRequestBuilder.set(PreviewStream.INT_PROJ_ROLL, (dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.roll", 0.f)).intValue());
            captureRequestBuilder.set(PreviewStream.INT_PROJ_YAW, (dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.yaw", 0.f)).intValue());
            captureRequestBuilder.set(PreviewStream.INT_PROJ_FOV, (dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.fov", 110.f)).intValue());
        }

        // Strength, zoom and mirror use the same keys for both variants; mirror is written as an
        // int in both.
        captureRequestBuilder.set(PreviewStream.PROJ_VER, dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.strength_ver", 1.f));
        captureRequestBuilder.set(PreviewStream.PROJ_HOR, dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.strength_hor", 1.f));
        captureRequestBuilder.set(PreviewStream.PROJ_ZOOM, dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.zoom", 1.f));

        captureRequestBuilder.set(PreviewStream.PROJ_MIRROR, (dewarpWindowSettings.get(0).getOrDefault("vendor.dewarp.proj.mirror", 0.f)).intValue());
        captureRequestBuilder.set(PreviewStream.IN_OFFSET_FISHEYE, 1);

        captureRequestBuilder.set(PreviewStream.NEED_REGEN, 1);
    }

    /**
     * Needs exactly numberOfWindows settings maps, which ReinitializeDewarpSettings provides. The
     * windows are laid out as full-width horizontal bands of previewSize, from the top down.
     */
    void SetAuxiliaryDewarpParamAccordingToSupportType(CaptureRequest.Builder builder) {
        if (dewarpInputSetting == null || dewarpWindowSettings == null || dewarpWindowSettings.size() != numberOfWindows)
            return;

        int width = previewSize.getWidth();
        int height = previewSize.getHeight();
        // Integer division can leave bottom rows uncovered. 1080 rows over 3 windows give bands
        // 0–359, 360–719 and 720–1079. Over 7 windows each band is 154 rows, and the last one ends
        // at row 1077.
        int unitHeight = height / numberOfWindows;
        int min_h = 0;

        // The window key objects live in AuxiliaryStream.Instance and are rebuilt only when the
        // count changes. decodeDewarpParamBuffer reads the same array.
        if (AuxiliaryStream.Instance.windows == null || AuxiliaryStream.Instance.windows.length != numberOfWindows) {
            AuxiliaryStream.Instance.windows = new DewarpWindow[numberOfWindows];
            for (int i = 0; i < numberOfWindows; i++) {
                AuxiliaryStream.Instance.windows[i] = new DewarpWindow(i);
            }
        }

        // The input values below always use the float keys, whatever this flag says; only the
        // per-window projection keys switch between float and int.
        boolean isAuxiliarySupportFloat = isDewarpAuxiliarySupportFloat;

        // Fish eye parameters
        builder.set(AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_X, dewarpInputSetting.getOrDefault("vendor.dewarp.in.offset_x", 0.f));
        builder.set(AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_Y, dewarpInputSetting.getOrDefault("vendor.dewarp.in.offset_y", 0.f));
        builder.set(AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_FOV, dewarpInputSetting.getOrDefault("vendor.dewarp.in.fov", 180.f));
        builder.set(AuxiliaryStream.INPUT.FLOAT_IN_OFFSET_RADIUS, dewarpInputSetting.getOrDefault("vendor.dewarp.in.radius", 2229.f));

        for (int i = 0; i < numberOfWindows; i++) {
            DewarpWindow window = AuxiliaryStream.Instance.windows[i];
            // The output window and the image window get the same rectangle. It starts at min_h
            // and ends one row before the next band begins.
            builder.set(window.WIN_START_X, 0);
            builder.set(window.WIN_END_X, width - 1);
            builder.set(window.WIN_START_Y, min_h);
            builder.set(window.WIN_END_Y, (i+1) * unitHeight - 1);
            builder.set(window.WIN_IMG_START_X, 0);
            builder.set(window.WIN_IMG_END_X, width - 1);
            builder.set(window.WIN_IMG_START_Y, min_h);
            builder.set(window.WIN_IMG_END_Y, (i+1) * unitHeight - 1);

            // Projection parameters
            if (isAuxiliarySupportFloat) {
                builder.set(window.FLOAT_PROJ_PAN, dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.pan", 0.f));
                builder.set(window.FLOAT_PROJ_TILT, dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.tilt", 0.f));
                builder.set(window.FLOAT_PROJ_SHX, dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.shx", 0.f));
                builder.set(window.FLOAT_PROJ_SHY, dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.shy", 0.f));
                builder.set(window.FLOAT_PROJ_PITCH, dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.pitch", 0.f));
                builder.set(window.FLOAT_PROJ_ROLL, dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.roll", 0.f));
                builder.set(window.FLOAT_PROJ_YAW, dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.yaw", 0.f));
                builder.set(window.FLOAT_PROJ_FOV, dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.fov", 110.f));
            } else {
                builder.set(window.INT_PROJ_PAN, (dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.pan", 0.f)).intValue());
                builder.set(window.INT_PROJ_TILT, (dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.tilt", 0.f)).intValue());
                builder.set(window.INT_PROJ_SHX, (dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.shx", 0.f)).intValue());
                builder.set(window.INT_PROJ_SHY, (dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.shy", 0.f)).intValue());
                builder.set(window.INT_PROJ_PITCH, (dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.pitch", 0.f)).intValue());
                builder.set(window.INT_PROJ_ROLL, (dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.roll", 0.f)).intValue());
                builder.set(window.INT_PROJ_YAW, (dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.yaw", 0.f)).intValue());
                builder.set(window.INT_PROJ_FOV, (dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.fov", 110.f)).intValue());
            }

            builder.set(window.PROJ_VER, dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.strength_ver", 1.f));
            builder.set(window.PROJ_HOR, dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.strength_hor", 1.f));
            builder.set(window.PROJ_ZOOM, dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.zoom", 1.f));
            builder.set(window.PROJ_MIRROR, (dewarpWindowSettings.get(i).getOrDefault("vendor.dewarp.proj.mirror", 0.f)).intValue());

            min_h += unitHeight;
        }

        builder.set(AuxiliaryStream.WIN_NUM, numberOfWindows);
        builder.set(AuxiliaryStream.INPUT.IN_OFFSET_FISHEYE, 1);
        builder.set(AuxiliaryStream.NEED_REGEN, 1);
    }

    /**
     * This is a repeating request with no capture callback. Its frames do not raise processCount,
     * decode dewarp values or call finishFrame; only the loop started by repeatCaptureSingleFrame
     * does those.
     */
    public void startRepeatCapture() {
        Log.d(TAG, "startRepeatCapture");

        if (!isCameraOpened) {
            Log.d(TAG, "Camera is not opened. Please call this function after isCameraOpened() return true");
            return;
        }

        try {
            if (captureSession != null && lastCaptureRequest != null) {
                captureSession.setRepeatingRequest(lastCaptureRequest, null, backgroundThreadHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public int getRequestedWidth() {
        return currentSize.getWidth();
    }

    public int getRequestedHeight() {
        return currentSize.getHeight();
    }

    public boolean isCameraOpened() {
        return isCameraOpened;
    }

    public boolean isCameraConfigSuccess() {
        return isCameraConfigSuccess;
    }

    /**
     * Returns the preferred size only on an exact width-and-height match in sizes. Otherwise,
     * including for an empty array, it returns the fallback without checking that the list offers
     * it.
     */
    public static Size requestFrameSize(Size[] sizes, int prefered_w, int prefered_h, int fallback_w, int fallback_h) {
        for (Size size : sizes) {
            if (size.getWidth() == prefered_w && size.getHeight() == prefered_h)
                return new Size(prefered_w, prefered_h);
        }
        return new Size(fallback_w, fallback_h);

    }

    /**
     * Falls back to 1920x1080 when the preferred size is not offered.
     */
    public static Size requestFrameSize(Size[] sizes, int prefered_w, int prefered_h) {
        int DEFAULT_WIDTH = 1920;
        int DEFAULT_HEIGHT = 1080;
        return requestFrameSize(sizes, prefered_w, prefered_h, DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * A null facing means back-facing. The first id that lists BACKWARD_COMPATIBLE and matches the
     * facing wins. If none matches, the first id of any facing is returned; null comes only from
     * an empty list or an access error.
     */
    public String getFirstCameraIdFacing(Integer cameraFacing) {
        if (cameraFacing == null)
            cameraFacing = CameraCharacteristics.LENS_FACING_BACK;

        try {
            String[] CameraIdList = cameraManager.getCameraIdList();
            if (CameraIdList.length == 0) {
                Log.d(TAG, "No camera found");
                return null;
            }

            for (String cameraId : CameraIdList) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                for (int cap : characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)) {
                    if (cap == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE && characteristics.get(CameraCharacteristics.LENS_FACING).equals(cameraFacing))
                        return cameraId;
                }
            }

            Log.d(TAG, "No camera match facing: " + cameraFacing + ". Fallback to the first cameraId: " + CameraIdList[0]);
            return CameraIdList[0];
        } catch (CameraAccessException e) {
            Log.e(TAG, "getFirstCameraIdFacing: " + e.getMessage());
        }

        return null;
    }

    public boolean isCameraFrontFacing(@NonNull String cameraId) {
        try {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);

            boolean isSupportPreviewDewarp = DewarpUtils.CheckSupportPreviewDewarp(cameraManager, cameraId);
            // On a device that reports preview dewarp support, this returns true before the lens
            // facing is even read.
            if (isSupportPreviewDewarp) {
                Log.d(TAG, "NexPlayground device that support dewarp. Always treat as front camera");
                return true;
            }

            int facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

            return facing == CameraCharacteristics.LENS_FACING_FRONT;

        } catch (CameraAccessException e) {
            Log.e(TAG, "isCameraFrontFacing: " + e.getMessage());
        }

        return false;
    }

    /**
     * Only changes which key set later regen requests write and decode. It does not raise
     * shouldRegen by itself.
     */
    public void SetDewarpStream(DewarpStream target_stream) {
        curDewarpStream = target_stream;
    }

    /**
     * windowIndex must be below numberOfWindows, or List.get throws. Raising the flag makes the
     * next produceCaptureRequest call in IDLE or COMPLETED send a regen request with all current
     * values.
     */
    public void SetDewarpParam(int windowIndex, String Key, Float Value) {
        dewarpWindowSettings.get(windowIndex).put(Key, Value);
        shouldRegen = true;
    }

    /**
     * Only finds keys set earlier through SetDewarpParam. For any other key, get returns null and
     * toString throws, since the defaults used when writing requests are not stored in the map.
     */
    public float GetDewarpParam(int windowIndex, String Key) {
        return Float.parseFloat(dewarpWindowSettings.get(windowIndex).get(Key).toString());
    }

    /**
     * A single set of input values serves every window, and changing one raises the same regen
     * flag as a window change.
     */
    public void SetDewarpInputParam(String Key, Float Value) {
        dewarpInputSetting.put(Key, Value);
        shouldRegen = true;
    }

    /**
     * Same rule as GetDewarpParam: the key must have been set through SetDewarpInputParam first.
     */
    public float GetDewarpInputParam(String Key) {
        return Float.parseFloat(dewarpInputSetting.get(Key).toString());
    }

    /**
     * Only gates the dewarp branches of produceCaptureRequest. When false, requests are reused
     * without any dewarp keys being written.
     */
    public void SetDewarpActive(boolean active) {
        isDewarpActive = active;
    }

    /**
     * Call before the session is configured: onConfigured writes CONTROL_ENABLE_ZSL once, into the
     * builder that all later requests come from.
     */
    public void SetZSL(boolean enable) {
        shouldSetZSLExplicitly = true;
        isZSL = enable;
    }

    /**
     * 調整校正的影像畫面數量。這個數量決定了校正參數劃分成幾組。
     */
    public void SetNumberOfWindows(int num) {
        // Changing the count drops every per-window value set so far and does not raise
        // shouldRegen. The auxiliary key array and dewarpParamBuffer follow the new count the next
        // time they are used.
        numberOfWindows = num;
        ReinitializeDewarpSettings();
    }

    /**
     * Clears the list and refills it with numberOfWindows empty maps. With a count of 0 the list
     * stays empty, and PrepareDewarpParam then writes nothing.
     */
    public void ReinitializeDewarpSettings() {
        Log.d(TAG, "ReinitializeDewarpSettings, numberOfWindows: " + numberOfWindows);

        dewarpWindowSettings.clear();
        for (int i = 0; i < numberOfWindows; i++) {
            HashMap<String,Float> setting = new HashMap<String, Float>();
            dewarpWindowSettings.add(setting);
        }
    }

    CameraDevice mCamera;
    /**
     * Guards the capture loop's check-and-submit step, the processCount increment in
     * onCaptureStarted, and the teardown in close().
     */
    public final byte[] lock = new byte[0];
    private boolean isCameraOpened = false;
    /**
     * Starts true. Any failure on the open or configure path sets it false, and openCamera sets it
     * true again at the next attempt.
     */
    boolean isCameraConfigSuccess = true;

    private final CameraDevice.StateCallback mCameraStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // Runs on backgroundThread. The session is created on every surface in targetSurfaces,
            // and onConfigured continues the setup.
            mCamera = camera;
            isFrontFacing = isCameraFrontFacing(mCamera.getId());

            Log.d(TAG, "IsFrontFacing: " + isFrontFacing);
            try {
                mCamera.createCaptureSession(targetSurfaces, mSessionStateCallback, backgroundThreadHandler);
            } catch (CameraAccessException e) {
                isCameraConfigSuccess = false;
                Log.d(TAG, "==== onOpened Catch Error =====");
                e.printStackTrace();
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Only logs. The device stays referenced and isCameraOpened keeps its value until
            // close() runs.
            Log.w(TAG, "CameraDevice.StateCallback onDisconnected");
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // The device is not closed here; close() releases it.
            isCameraConfigSuccess = false;
            Log.e(TAG, "CameraDevice.StateCallback onError[" + error + "]");
        }
    };

    CameraCaptureSession captureSession;
    private CameraCaptureSession.StateCallback mSessionStateCallback = new CameraCaptureSession.StateCallback() {

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            // Stored before the request setup so that close() can stop the session even if the
            // setup below throws.
            captureSession = session;

            try {
                // The one builder kept for the session. Every later request, regen or normal, is
                // built from it, so keys set on it stay in place until they are overwritten.
                captureRequestBuilder = mCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

                fpsRange = CameraUtils.getClosestFpsRange(targetFps, cameraManager, mCamera.getId());
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);

                if (shouldSetZSLExplicitly) {
                    Log.d(TAG, "Set ZSL explicitly: " + isZSL);
                    captureRequestBuilder.set(CaptureRequest.CONTROL_ENABLE_ZSL, isZSL);
                }

                for (Surface targetSurface : targetSurfaces) {
                    captureRequestBuilder.addTarget(targetSurface);
                }

                // lastCaptureRequest is seeded before isCameraOpened turns true. Once the camera
                // counts as open, the capture loop and startRepeatCapture find a request to reuse.
                lastCaptureRequest = captureRequestBuilder.build();
                isCameraOpened = true;

                if (shouldAutoStartCapture) {
                    Log.d(TAG, "shouldAutoStartCapture: " + shouldAutoStartCapture);
                    startRepeatCapture();
                }
            } catch (CameraAccessException e) {
                isCameraConfigSuccess = false;
                Log.d(TAG, "==== mSessionStateCallback Catch Error =====");
                e.printStackTrace();
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            isCameraConfigSuccess = false;
            Log.e(TAG, "CameraCaptureSession.StateCallback onConfigureFailed");
        }
    };

    float fps = 0;
    int targetFps = 30;
    /**
     * Filled by the constructor and addSurface, and read in onOpened and onConfigured.
     */
    final List<Surface> targetSurfaces = new ArrayList<>();
    Size previewSize = new Size(1920, 1080);
    Size currentSize = null;
    final Context ctx;
    final CameraManager cameraManager;
    Handler backgroundThreadHandler;
    HandlerThread backgroundThread;
    CaptureRequest.Builder captureRequestBuilder;
    CaptureRequest lastCaptureRequest;
    int sensorOrientation = -1;
    boolean isFrontFacing = false;

    boolean shouldAutoStartCapture = false;
    boolean isDewarpActive = false;

    /**
     * Written by the Set* methods on the caller's thread, then read and cleared by the capture
     * loop on captureThread; volatile makes each write visible there.
     */
    volatile boolean shouldRegen = false;
    DewarpStream curDewarpStream = DewarpStream.PREVIEW;
    int numberOfWindows = 1;
    /**
     * Shared by produceCaptureRequest on captureThread and the capture callbacks on
     * backgroundThread.
     */
    DewarpStateHandler dewarpStateHandler = new DewarpStateHandler();


    /**
     * Each pass submits at most one request under lock, then reposts itself after 16 ms. Returning
     * early while the camera is not open also skips the repost, which ends the loop;
     * repeatCaptureSingleFrame must be called again to restart it.
     */
    private final Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                if (!isCameraOpened) {
                    Log.d(TAG, "Camera is not opened. Stopping capture loop.");
                    return;
                }
                
                try {
                    // 只有在上一個請求已開始處理時才送出新的請求
                    if (captureSession != null && drainCount <= processCount) {
                        // drainCount counts submissions and processCount counts started captures.
                        // At 0/0 a request is submitted and drainCount becomes 1. Since 1 <= 0 is
                        // false, passes then skip until onCaptureStarted brings the counts to 1/1.
                        try {
                            Trace.beginSection("NexCamera: produce capture request");
                            lastCaptureRequest = produceCaptureRequest();
                            Trace.endSection();

                            // The request is counted once submitted, so a capture that throws is
                            // not counted. onCaptureStarted needs the same lock to raise
                            // processCount, so it cannot run between these two steps.
                            captureSession.capture(lastCaptureRequest, mCaptureCallback, backgroundThreadHandler);
                            drainCount++;
                        } catch (CameraAccessException e) {
                            // Wrapping the exception lets the outer catch log it, so the loop
                            // keeps reposting after an access error.
                            throw new RuntimeException(e);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 如果Handler还在,继续队列下一个任务
            Handler handler = captureThreadHandler;
            if (handler != null)
                handler.postDelayed(this, 16);
        }
    };

    /**
     * processCount rises only in onCaptureStarted and drainCount only after a submit, both under
     * lock. Neither is ever reset.
     */
    int processCount = 0;
    int drainCount = 0;
    private final CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, long timestamp, long frameNumber) {
            super.onCaptureStarted(session, request, timestamp, frameNumber);

            // Taken under lock so the increment cannot land between the loop's check and its
            // submit.
            synchronized (lock) {
                processCount += 1;
            }
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            // Runs on backgroundThread for each request submitted by the capture loop.
            super.onCaptureCompleted(session, request, result);
            Object tag = request.getTag();
            Long sensorTimestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);

            // Sized from the current numberOfWindows: 1 window gives 6 floats and 3 give 18. A
            // resize after SetNumberOfWindows starts the new buffer at zeros.
            if (dewarpParamBuffer == null || dewarpParamBuffer.length != numberOfWindows * 6) {
                dewarpParamBuffer = new float[numberOfWindows * 6];
            }

            if (tag instanceof String) {
                // Read before decoding. It is the state when this completion runs, which
                // produceCaptureRequest may have moved on since this request was built.
                DewarpState expectedState = dewarpStateHandler.getCurDewarpState();

                if (((String) tag).startsWith("NORMAL")) {
                    Trace.beginSection("NexCamera: normal request completed");
                    Trace.endSection();
                }

                if (((String) tag).startsWith("REGEN")) {
                    Trace.beginSection("NexCamera: regen request completed");

                    String[] requestTagArray = ((String) tag).split("_");
                    long timestamp = Long.parseLong(requestTagArray[1]);

                    Log.d(TAG, "Capture completed with tag: " + tag + " Time elapsed: " + (System.currentTimeMillis() - timestamp) + " ms");
                    Trace.endSection();

                    try {
                        Trace.beginSection("NexCamera: DecodeDewarpParamBuffer");
                        // Decodes from the request that just completed, so the buffer holds
                        // exactly the values that request carried.
                        decodeDewarpParamBuffer(request);
                        Trace.endSection();
                    } catch (CameraAccessException e) {
                        throw new RuntimeException(e);
                    }

                    // An INITIALIZING completion finishes without a report. Only a QUEUING
                    // completion passes the applied values and their sensor timestamp to native
                    // code.
                    switch (expectedState) {
                        case INITIALIZING:
                            Log.d(TAG, "Dewarp init completed");
                            dewarpStateHandler.setCurDewarpState(DewarpState.COMPLETED);
                            break;
                        case QUEUING:
                            Log.d(TAG, "Dewarp regen completed");

                            dewarpStateHandler.setCurDewarpState(DewarpState.COMPLETED);
                            DewarpApplied(sensorTimestamp, dewarpParamBuffer, dewarpParamBuffer.length);
                            break;
                        default:
                            break;
                    }
                }
            }

            // Called for every completed capture from the loop. NORMAL frames pass the buffer
            // unchanged, so they report the values decoded from the latest REGEN_ completion.
            RenderingPlugin.finishFrame(sensorTimestamp, dewarpParamBuffer, dewarpParamBuffer.length);
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            // A failed regen still moves the state to COMPLETED, so produceCaptureRequest can
            // issue requests again. shouldRegen was already cleared in QUEUING, so these values
            // are resent only if a setter raises the flag again.
            DewarpState expectedState = dewarpStateHandler.getCurDewarpState();

            if (expectedState == DewarpState.INITIALIZING) {
                dewarpStateHandler.setCurDewarpState(DewarpState.COMPLETED);
            }

            if (expectedState == DewarpState.QUEUING) {
                dewarpStateHandler.setCurDewarpState(DewarpState.COMPLETED);
                // 沒有timestamp, 先回傳-1
                DewarpApplied(-1L, dewarpParamBuffer, dewarpParamBuffer == null ? 0 : dewarpParamBuffer.length);
            }

            Log.d(TAG, "Capture Frame Failed reason" + failure.getReason());

            // 沒有timestamp, 先回傳-1
            RenderingPlugin.finishFrame(-1L, null, 0);
        }
    };

    /**
     * Nulled by close(). The capture loop reads it to decide whether to repost itself.
     */
    Handler captureThreadHandler;
    HandlerThread captureThread;

    // Loads the 'NexCameraBridge' native library.
    static {
        System.loadLibrary("NexCameraBridge");
    }

}
