/*
 * Builds camera2 keys by prepending VENDOR_PREFIX to a given suffix. Characteristic keys are
 * always Integer, while request and result keys take their value type as a parameter. All keys in
 * AuxiliaryStream and DewarpWindow come from these methods.
 */
package com.lanleria.nexcamera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

public class DewarpVendorTags {

    public static final String VENDOR_PREFIX = "com.amlogic.dewarp.param";

    public static CameraCharacteristics.Key<Integer> createCameraCharacteristicKey(String name) {
        return new CameraCharacteristics.Key<>(VENDOR_PREFIX + name, Integer.TYPE);
    }

    /**
     * The keyClass is compared by identity to pick a request key or a result key, and the cast is
     * checked at run time; any other class throws IllegalArgumentException.
     */
    public static <T, K> K createKey(String name, Class<T> keyType, Class<K> keyClass) {
        String fullPath = VENDOR_PREFIX + name;
        if (keyClass == CaptureRequest.Key.class) {
            return keyClass.cast(new CaptureRequest.Key<T>(fullPath, keyType));
        } else if (keyClass == CaptureResult.Key.class) {
            return keyClass.cast(new CaptureResult.Key<T>(fullPath, keyType));
        }

        throw new IllegalArgumentException("Unsupported key class: " + keyClass.getName());
    }

    public static <T> CaptureRequest.Key<T> createCaptureRequestKey(String name, Class<T> keyType) {
        return new CaptureRequest.Key<>(VENDOR_PREFIX + name, keyType);
    }

    /**
     * Goes through createKey, while the request variant builds its key directly; both produce a
     * key named VENDOR_PREFIX plus the given name.
     */
    public static <T> CaptureResult.Key<T> createCaptureResultKey(String name, Class<T> keyType) {
        return createKey(name, keyType, CaptureResult.Key.class);
    }

}
