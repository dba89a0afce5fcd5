/*
 * Copies each rotation vector reading straight into the shared quaternion, with no filtering or
 * fusion.
 */
package com.quaveren.ata_native.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation straight from the system's rotation vector sensor.
 */
public class RotationVectorProvider extends OrientationProvider {

    public RotationVectorProvider(SensorManager sensorManager) {
        super(sensorManager);
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            synchronized (syncToken) {
                // Every reading replaces the orientation completely, so no state carries over
                // between events.
                quaternionFromRotationVector(event.values, currentOrientationQuaternion);
            }
        }
    }
}
