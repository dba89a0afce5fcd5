/*
 * Integrates gyroscope rates into the shared quaternion, one step per event, using the time
 * between consecutive events.
 */
package com.quaveren.ata_native.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation from the (system-calibrated) gyroscope alone: its rate is integrated from the
 * identity at start, so the heading is relative and drifts slowly.
 */
public class CalibratedGyroscopeProvider extends OrientationProvider {
    /**
     * Converts sensor timestamps, given in nanoseconds, into seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    private long mTimestamp = 0;

    public CalibratedGyroscopeProvider(SensorManager sensorManager) {
        super(sensorManager);
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
    }

    @Override
    public void start() {
        // Clearing the timestamp keeps the first sample after a restart from being integrated over
        // the whole stopped gap.
        mTimestamp = 0;
        super.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // The first sample only records its time; for example, timestamps of 1,000,000,000 and
            // 1,020,000,000 ns give a step of 0.02 s.
            if (mTimestamp != 0) {
                synchronized (syncToken) {
                    integrateGyroscope(currentOrientationQuaternion, event.values, (event.timestamp - mTimestamp) * NS2S);
                }
            }
            mTimestamp = event.timestamp;
        }
    }
}
