/*
 * Feeds 51 results with sensor timestamps 1 to 51 into a CaptureResultManager and checks that only
 * the newest fifty can still be found: timestamp 1 is gone and every other timestamp returns the
 * very same object. The array has 52 slots so that each index equals its timestamp, which leaves
 * index 0 unused.
 */
package com.lanleria.nexcamera;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.TotalCaptureResultBuilder;

@RunWith(RobolectricTestRunner.class)
public class CaptureResultManagerTest {

    @Test
    public void keepsTheNewestFiftyResultsByTimestamp() {
        CaptureResultManager manager = new CaptureResultManager();
        TotalCaptureResult[] results = new TotalCaptureResult[52];
        for (int t = 1; t <= 51; t++) {
            results[t] = TotalCaptureResultBuilder.newBuilder().set(CaptureResult.SENSOR_TIMESTAMP, (long) t).build();
            manager.addResult(results[t]);
        }

        assertNull(manager.getResultByTimestamp(1));
        for (int t = 2; t <= 51; t++) {
            assertSame(results[t], manager.getResultByTimestamp(t));
        }
    }
}
