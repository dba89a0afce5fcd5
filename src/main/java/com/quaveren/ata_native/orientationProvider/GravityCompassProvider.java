/*
 * Builds an absolute orientation from the system gravity sensor and the magnetometer. Each event
 * updates one cached vector, and once both exist the rotation matrix is rebuilt and written into
 * the shared quaternion under syncToken.
 */
package com.quaveren.ata_native.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Orientation from the system's gravity sensor and the magnetic field.
 */
public class GravityCompassProvider extends OrientationProvider {
    private final float[] mGravity = new float[3];
    private final float[] mMagnetic = new float[3];
    private final float[] mRotation = new float[9];
    private boolean mHasGravity = false;
    private boolean mHasMagnetic = false;

    public GravityCompassProvider(SensorManager sensorManager) {
        super(sensorManager);
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GRAVITY) {
            // The gravity sensor already separates gravity from motion, so unlike the
            // accelerometer provider this one uses no low-pass filter.
            System.arraycopy(event.values, 0, mGravity, 0, 3);
            mHasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, mMagnetic, 0, 3);
            mHasMagnetic = true;
        }
        // Nothing is written until both sensors have reported, and a failed getRotationMatrix
        // leaves the last orientation in place.
        if (mHasGravity && mHasMagnetic && SensorManager.getRotationMatrix(mRotation, null, mGravity, mMagnetic)) {
            synchronized (syncToken) {
                quaternionFromRotationMatrix(mRotation, currentOrientationQuaternion);
            }
        }
    }
}
