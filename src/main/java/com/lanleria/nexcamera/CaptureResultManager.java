/*
 * Keeps a bounded cache of recent TotalCaptureResult objects, looked up by their sensor timestamp.
 * The map stores the results, and the queue records timestamps in insertion order so the oldest
 * can be evicted once 50 are held.
 */
package com.lanleria.nexcamera;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class CaptureResultManager {
    private static final int MAX_CAPACITY = 50;
    private final ConcurrentHashMap<Long, TotalCaptureResult> resultMap = new ConcurrentHashMap<>();
    private final LinkedBlockingQueue<Long> timestampQueue = new LinkedBlockingQueue<>(MAX_CAPACITY);

    // 根据 SensorTimestamp 查找 TotalCaptureResult
    public TotalCaptureResult getResultByTimestamp(long timestamp) {
        return resultMap.get(timestamp);
    }

    // 向队列和HashMap中添加项
    public void addResult(TotalCaptureResult result) {
        // Unboxing throws NullPointerException if the result has no SENSOR_TIMESTAMP.
        long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
        // 如果队列已满，移除最旧的项
        if (timestampQueue.size() >= MAX_CAPACITY) {
            long oldestTimestamp = timestampQueue.poll();
            if (resultMap.containsKey(oldestTimestamp)) {
                resultMap.remove(oldestTimestamp);
            }
        }
        // 将新的项添加到队列和HashMap中
        timestampQueue.add(timestamp);
        // A repeated timestamp replaces the map entry but adds a second queue entry, so evicting
        // the older queue entry also removes the newer result.
        resultMap.put(timestamp, result);
    }


}
