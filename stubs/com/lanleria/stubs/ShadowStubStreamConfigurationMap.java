/*
 * Only YUV_420_888 has outputs in this stub; every other format gives null sizes and an
 * IllegalArgumentException for a duration, and sizes keep insertion order.
 */
package com.lanleria.stubs;

import android.graphics.ImageFormat;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the camera device stand-in (see StubCamera): the YUV_420_888 output sizes a camera
 * declares, each with its minimum frame duration.
 */
@Implements(StreamConfigurationMap.class)
public class ShadowStubStreamConfigurationMap {
    private Map<Size, Long> minFrameDurations = new LinkedHashMap<>();

    static StreamConfigurationMap of(Map<Size, Long> minFrameDurations) {
        StreamConfigurationMap map = Shadow.newInstanceOf(StreamConfigurationMap.class);
        ShadowStubStreamConfigurationMap shadow = Shadow.extract(map);
        shadow.minFrameDurations = new LinkedHashMap<>(minFrameDurations);
        return map;
    }

    @Implementation
    protected Size[] getOutputSizes(int format) {
        return format == ImageFormat.YUV_420_888 ? minFrameDurations.keySet().toArray(new Size[0]) : null;
    }

    @Implementation
    protected long getOutputMinFrameDuration(int format, Size size) {
        Long duration = format == ImageFormat.YUV_420_888 ? minFrameDurations.get(size) : null;
        if (duration == null) {
            throw new IllegalArgumentException("Size " + size + " is not an output of format " + format);
        }
        return duration;
    }
}
