package com.lanleria.stubs;

import com.lanleria.nexcamera.NexCamera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for NexCamera's native entry point into libNexCameraBridge (the Unity renderer side):
 * keeps each applied dewarp in ShadowRenderingPlugin.appliedDewarps.
 */
@Implements(NexCamera.class)
public class ShadowNexCamera {

    @Implementation
    protected static void DewarpApplied(long timestamp, float[] dewarpParam, int numElement) {
        ShadowRenderingPlugin.appliedDewarps.add(ShadowRenderingPlugin.copy(timestamp, dewarpParam, numElement));
    }
}
