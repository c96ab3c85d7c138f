/*
 * Records what RenderingPlugin's natives are handed in static lists and fields that tests read and
 * clear with reset, instead of passing frames to a renderer; ShadowNexCamera adds applied dewarps
 * to appliedDewarps through copy.
 */
package com.lanleria.stubs;

import com.lanleria.nexcamera.utils.RenderingPlugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the native rendering bridge libNexCameraBridge (the Unity renderer side), which is
 * not rebuilt here: a Robolectric shadow of RenderingPlugin's natives that keeps what it is handed.
 * ShadowNexCamera adds the applied dewarp parameters to the same records.
 */
@Implements(RenderingPlugin.class)
public class ShadowRenderingPlugin {

    /** A finished frame or an applied dewarp: its timestamp and a copy of the parameters (null for none). */
    public record Params(long timestamp, float[] params) {}

    /** A prepared output or window frame. */
    public record Frame(int width, int height, int pixelStride0, int pixelStride1, int rowStride0, int rowStride1, long timestamp) {}

    public static final List<Params> appliedDewarps = new CopyOnWriteArrayList<>();
    public static final List<Params> finishedFrames = new CopyOnWriteArrayList<>();
    public static final List<Frame> outputFrames = new CopyOnWriteArrayList<>();
    public static final List<Frame> windowFrames = new CopyOnWriteArrayList<>();
    public static volatile Boolean frontFacing;
    public static volatile int textureWidth;
    public static volatile int textureHeight;
    public static volatile boolean textureReleased;

    public static void reset() {
        appliedDewarps.clear();
        finishedFrames.clear();
        outputFrames.clear();
        windowFrames.clear();
        frontFacing = null;
        textureWidth = 0;
        textureHeight = 0;
        textureReleased = false;
    }

    static Params copy(long timestamp, float[] params, int numElement) {
        return new Params(timestamp, params == null ? null : Arrays.copyOf(params, numElement));
    }

    @Implementation
    protected static void setDeviceStatus(boolean isFrontFacing) {
        frontFacing = isFrontFacing;
    }

    @Implementation
    protected static boolean prepareOutputFrame(int width, int height, ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int pixelStride0, int pixelStride1, int rowStride0, int rowStride1, long timestamp) {
        return prepare(outputFrames, width, height, bufferY, bufferU, bufferV, pixelStride0, pixelStride1, rowStride0, rowStride1, timestamp);
    }

    @Implementation
    protected static boolean prepareWindowFrame(int width, int height, ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int pixelStride0, int pixelStride1, int rowStride0, int rowStride1, long timestamp) {
        return prepare(windowFrames, width, height, bufferY, bufferU, bufferV, pixelStride0, pixelStride1, rowStride0, rowStride1, timestamp);
    }

    /** Takes the frame only when the three planes hold a width x height YUV 4:2:0 frame at the given strides. */
    private static boolean prepare(List<Frame> frames, int width, int height, ByteBuffer bufferY, ByteBuffer bufferU, ByteBuffer bufferV, int pixelStride0, int pixelStride1, int rowStride0, int rowStride1, long timestamp) {
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        if (width <= 0 || height <= 0
                || !holds(bufferY, width, height, pixelStride0, rowStride0)
                || !holds(bufferU, chromaWidth, chromaHeight, pixelStride1, rowStride1)
                || !holds(bufferV, chromaWidth, chromaHeight, pixelStride1, rowStride1)) {
            return false;
        }
        frames.add(new Frame(width, height, pixelStride0, pixelStride1, rowStride0, rowStride1, timestamp));
        return true;
    }

    private static boolean holds(ByteBuffer plane, int width, int height, int pixelStride, int rowStride) {
        // Only plane sizes are checked and no pixel byte is read or kept; the last row needs bytes
        // only up to its last sample, so width 4 at pixel stride 2 takes 7 bytes, and height 3 at
        // row stride 8 then needs 23 remaining.
        long rowBytes = (long) (width - 1) * pixelStride + 1;
        return plane != null && pixelStride > 0 && rowStride >= rowBytes
                && plane.remaining() >= (long) (height - 1) * rowStride + rowBytes;
    }

    @Implementation
    protected static void finishFrame(long timestamp, float[] dewarpParam, int numElement) {
        finishedFrames.add(copy(timestamp, dewarpParam, numElement));
    }

    @Implementation
    protected static void setNativeSurfaceTextureSize(int width, int height) {
        textureWidth = width;
        textureHeight = height;
    }

    @Implementation
    protected static void releaseNativeSurfaceTexture() {
        textureReleased = true;
    }
}
