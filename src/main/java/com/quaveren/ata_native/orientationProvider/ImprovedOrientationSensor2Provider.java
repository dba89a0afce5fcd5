/*
 * Rotation vector events only refresh mRotationVector, the target, except while seeding, when they
 * set the orientation directly. Gyroscope events integrate the rate and then correct toward that
 * target, all under syncToken. start clears both the timestamp and the seed flag, so each run
 * seeds again from the rotation vector.
 */
package com.quaveren.ata_native.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.quaveren.ata_native.representation.Quaternion;

/**
 * Gyroscope fused with the rotation vector: the gyroscope's rate is integrated for smooth,
 * quick motion and each step is pulled a little toward the rotation vector, which removes the
 * drift. Far apart (after a jump or before the first gyroscope sample) it takes the rotation
 * vector as it is.
 */
public class ImprovedOrientationSensor2Provider extends OrientationProvider {
    private static final float NS2S = 1.0f / 1000000000.0f;
    /** Share of the rotation vector taken on each gyroscope step. */
    private static final float DRIFT_CORRECTION = 0.02f;
    /** Beyond this angle (cosine of half of about 60 degrees) the fusion resets. */
    private static final float RESET_COS_HALF_ANGLE = 0.866f;

    /**
     * The latest rotation vector reading, which each gyroscope step corrects toward.
     */
    private final Quaternion mRotationVector = new Quaternion();
    private boolean mHasRotationVector = false;
    private long mTimestamp = 0;

    public ImprovedOrientationSensor2Provider(SensorManager sensorManager) {
        super(sensorManager);
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
    }

    @Override
    public void start() {
        mTimestamp = 0;
        // Cleared so that after a restart the first rotation vector seeds the orientation
        // directly.
        mHasRotationVector = false;
        super.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            quaternionFromRotationVector(event.values, mRotationVector);
            // Seeds the orientation until the first gyroscope sample sets mTimestamp; after that
            // the rotation vector only steers the gyroscope through the correction below.
            if (!mHasRotationVector || mTimestamp == 0) {
                synchronized (syncToken) {
                    currentOrientationQuaternion.set(mRotationVector);
                }
                mHasRotationVector = true;
            }
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // A gyroscope sample is only timed, not integrated, until both a previous timestamp
            // and a rotation vector exist.
            if (mTimestamp != 0 && mHasRotationVector) {
                synchronized (syncToken) {
                    Quaternion q = currentOrientationQuaternion;
                    integrateGyroscope(q, event.values, (event.timestamp - mTimestamp) * NS2S);
                    // The absolute dot product of two unit quaternions is the cosine of half the
                    // angle between them, and it is absolute because q and -q are the same
                    // rotation. For example, 0.866 is about cos 30°, which is 60° apart.
                    float dot = Math.abs(q.x() * mRotationVector.x() + q.y() * mRotationVector.y()
                            + q.z() * mRotationVector.z() + q.w() * mRotationVector.w());
                    if (dot < RESET_COS_HALF_ANGLE) {
                        q.set(mRotationVector);
                    } else {
                        // Each gyroscope step moves 2% of the way to the rotation vector, so
                        // repeated steps gradually remove accumulated drift.
                        q.slerp(mRotationVector, DRIFT_CORRECTION);
                    }
                }
            }
            mTimestamp = event.timestamp;
        }
    }
}
