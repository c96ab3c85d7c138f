package com.lanleria.stubs;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the camera device stand-in (see StubCamera): the characteristics list the keys that were
 * set on them, vendor keys included, and the request keys the camera declares.
 */
@Implements(CameraCharacteristics.class)
public class ShadowStubCameraCharacteristics extends ShadowCameraCharacteristics {
    private final List<CameraCharacteristics.Key<?>> keys = new ArrayList<>();
    final List<CaptureRequest.Key<?>> requestKeys = new ArrayList<>();

    @Override
    public <T> void set(CameraCharacteristics.Key<T> key, T value) {
        super.set(key, value);
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    @Implementation
    protected List<CameraCharacteristics.Key<?>> getKeys() {
        return new ArrayList<>(keys);
    }

    @Implementation
    protected List<CaptureRequest.Key<?>> getAvailableCaptureRequestKeys() {
        return new ArrayList<>(requestKeys);
    }
}
