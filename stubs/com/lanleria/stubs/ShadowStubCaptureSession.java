/*
 * Delivers each capture as a handler task tagged with this session, so abortCaptures can remove
 * them; a repeating task reposts itself while it is still current.
 */
package com.lanleria.stubs;

import android.graphics.Canvas;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.util.Range;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.TotalCaptureResultBuilder;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the camera device stand-in (see StubCamera): a capture session that completes each capture
 * on the given handler (onCaptureStarted, a frame into each target, onCaptureCompleted with
 * SENSOR_TIMESTAMP), and streams a repeating request until stopRepeating, abortCaptures or close.
 */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class ShadowStubCaptureSession extends ShadowCameraCaptureSessionImpl {
    @RealObject
    private CameraCaptureSessionImpl session;
    private final AtomicInteger sequence = new AtomicInteger();
    private final AtomicLong frameNumber = new AtomicLong();
    private final Set<Handler> handlers = ConcurrentHashMap.newKeySet();
    private volatile Runnable repeating;
    private volatile boolean closed;

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CaptureCallback callback, Handler handler) {
        // Unlike the platform, which throws IllegalStateException once the session is closed, this
        // still returns a sequence id; its task then delivers nothing.
        int sequenceId = sequence.incrementAndGet();
        StubCamera.requests.add(request);
        post(handler, () -> deliver(request, callback, sequenceId), 0);
        return sequenceId;
    }

    @Implementation
    @Override
    protected int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) {
        int sequenceId = sequence.incrementAndGet();
        StubCamera.requests.add(request);
        Range<Integer> fps = request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
        // Frames repeat every 1000 / upper fps ms, with whole-number division: 30 gives 33 ms, 60
        // gives 16 ms; no range means 30.
        long frameMs = 1000 / (fps == null ? 30 : fps.getUpper());
        repeating = new Runnable() {
            @Override
            public void run() {
                if (repeating == this) {
                    deliver(request, callback, sequenceId);
                    post(handler, this, frameMs);
                }
            }
        };
        post(handler, repeating, 0);
        return sequenceId;
    }

    @Implementation
    protected void stopRepeating() {
        repeating = null;
    }

    @Implementation
    protected void abortCaptures() {
        repeating = null;
        for (Handler handler : handlers) {
            handler.removeCallbacksAndMessages(this);
        }
    }

    @Implementation
    @Override
    protected void close() {
        if (!closed) {
            closed = true;
            abortCaptures();
            super.close();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private void post(Handler handler, Runnable runnable, long delayMs) {
        handlers.add(handler);
        handler.postDelayed(runnable, this, delayMs);
    }

    private void deliver(CaptureRequest request, CaptureCallback callback, int sequenceId) {
        if (closed) {
            return;
        }
        long timestamp = StubCamera.nextTimestamp();
        long frame = frameNumber.incrementAndGet();
        boolean failed = StubCamera.takeFailure();
        if (callback != null) {
            callback.onCaptureStarted(session, request, timestamp, frame);
        }
        if (!failed) {
            for (Surface target : request.getTargets()) {
                Canvas canvas = target.lockCanvas(null);
                target.unlockCanvasAndPost(canvas);
            }
        }
        if (callback == null) {
            return;
        }
        if (failed) {
            callback.onCaptureFailed(session, request, new CaptureFailure(request, CaptureFailure.REASON_ERROR, false, sequenceId, frame, null));
        } else {
            callback.onCaptureCompleted(session, request, TotalCaptureResultBuilder.newBuilder()
                    .set(CaptureResult.SENSOR_TIMESTAMP, timestamp).setSequenceId(sequenceId).build());
        }
    }
}
