package com.lanleria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for a camera device, which is not rebuilt here: puts a camera into Robolectric's
 * CameraManager with what a device declares (facing, sensor orientation, YUV sizes with their
 * minimum frame durations, AE fps ranges, dewarp vendor tags). With the shadows beside it, the camera
 * lists its keys, completes captures and streams frames.
 */
public final class StubCamera {
    public static final String VENDOR_PREFIX = "com.amlogic.dewarp.param";
    /** Values of a dewarp stream's ".type" tag. */
    public static final int INT_TAGS = 0;
    public static final int FLOAT_TAGS = 1;

    /** Every request a session was handed, in order. */
    public static final List<CaptureRequest> requests = new CopyOnWriteArrayList<>();
    private static final AtomicBoolean failNext = new AtomicBoolean();
    private static final AtomicLong lastTimestamp = new AtomicLong();

    private final String id;
    private final int facing;
    private int sensorOrientation;
    private final Map<Size, Long> minFrameDurations = new LinkedHashMap<>();
    private final List<Range<Integer>> fpsRanges = new ArrayList<>();
    private final Map<String, Integer> dewarpStreams = new LinkedHashMap<>();

    public StubCamera(String id, int facing) {
        this.id = id;
        this.facing = facing;
    }

    public StubCamera sensorOrientation(int degrees) {
        sensorOrientation = degrees;
        return this;
    }

    public StubCamera size(int width, int height, long minFrameDurationNs) {
        minFrameDurations.put(new Size(width, height), minFrameDurationNs);
        return this;
    }

    public StubCamera fpsRange(int lower, int upper) {
        fpsRanges.add(new Range<>(lower, upper));
        return this;
    }

    /** stream is "preview" or "auxiliary"; tagType is INT_TAGS or FLOAT_TAGS. */
    public StubCamera dewarp(String stream, int tagType) {
        dewarpStreams.put(stream, tagType);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void install(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowStubCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, fpsRanges.toArray(new Range[0]));
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, ShadowStubStreamConfigurationMap.of(minFrameDurations));
        shadow.requestKeys.add(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
        shadow.requestKeys.add(CaptureRequest.CONTROL_ENABLE_ZSL);
        for (Map.Entry<String, Integer> stream : dewarpStreams.entrySet()) {
            String prefix = VENDOR_PREFIX + "." + stream.getKey();
            shadow.set(new CameraCharacteristics.Key<>(prefix + ".type", int.class), stream.getValue());
            shadow.requestKeys.add(new CaptureRequest.Key<>(prefix + ".need.regen", int.class));
        }
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera(id, characteristics);
    }

    /** The next capture is reported as failed, with no frame. */
    public static void failNextCapture() {
        failNext.set(true);
    }

    static boolean takeFailure() {
        return failNext.getAndSet(false);
    }

    /** Sensor timestamps rise with every frame, whether or not the clock moved. */
    static long nextTimestamp() {
        return lastTimestamp.updateAndGet(last -> Math.max(last + 1, SystemClock.elapsedRealtimeNanos()));
    }

    /** Runs what is due, then moves the clock on by one 16 ms tick per frame and runs what the camera threads then have due. */
    public static void advanceFrames(int frames) {
        runCameraThreads();
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            runCameraThreads();
        }
    }

    /**
     * Runs what the camera threads have due until none has more. Their loopers are paused first, so
     * that they run only here and no frame is still on its way when the clock moves. Pausing a looper
     * lets it finish the task it holds, which may post to a looper already passed, so it counts as work.
     */
    public static void runCameraThreads() {
        boolean busy = true;
        while (busy) {
            busy = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                ShadowPausedLooper shadow = Shadow.extract(looper);
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    if (!shadow.isPaused()) {
                        shadow.pause();
                        busy = true;
                    }
                    if (!shadow.isIdle()) {
                        shadow.idle();
                        busy = true;
                    }
                }
            }
        }
    }

    public static void reset() {
        requests.clear();
        failNext.set(false);
    }
}
