/*
 * Builds an absolute orientation from the accelerometer and the magnetometer. Each event refreshes
 * one of two cached vectors. Once both have arrived, every event rebuilds the rotation matrix and
 * converts it into the shared quaternion under syncToken.
 */
package com.quaveren.ata_native.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation from the accelerometer (low-pass filtered to keep gravity) and the magnetic field.
 */
public class AccelerometerCompassProvider extends OrientationProvider {
    private final float[] mGravity = new float[3];
    private final float[] mMagnetic = new float[3];
    private final float[] mRotation = new float[9];
    private boolean mHasGravity = false;
    private boolean mHasMagnetic = false;

    public AccelerometerCompassProvider(SensorManager sensorManager) {
        super(sensorManager);
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            for (int i = 0; i < 3; i++) {
                // The first sample seeds the filter as it is; later ones keep 80% of the old value
                // and take 20% of the new, for example an old value of 9.8 and a new one of 10.8
                // give 10.0.
                mGravity[i] = mHasGravity ? 0.8f * mGravity[i] + 0.2f * event.values[i] : event.values[i];
            }
            mHasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, mMagnetic, 0, 3);
            mHasMagnetic = true;
        }
        // No orientation is written until both sensors have reported; when getRotationMatrix
        // returns false, the previous orientation stays.
        if (mHasGravity && mHasMagnetic && SensorManager.getRotationMatrix(mRotation, null, mGravity, mMagnetic)) {
            synchronized (syncToken) {
                quaternionFromRotationMatrix(mRotation, currentOrientationQuaternion);
            }
        }
    }
}
