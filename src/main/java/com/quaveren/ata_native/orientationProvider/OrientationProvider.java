/*
 * Subclasses add their sensors to sensorList in their constructors. start registers this listener
 * for them, plus the acceleration listener if it is enabled, and stop unregisters both. Sensor
 * callbacks write, and the getters read, the quaternion and the acceleration under syncToken. The
 * static helpers turn rotation matrices, rotation vectors and gyroscope rates into the quaternion
 * form the subclasses store.
 */
package com.quaveren.ata_native.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.quaveren.ata_native.base.ATAMatrixF4x4;
import com.quaveren.ata_native.base.ATAVector3;
import com.quaveren.ata_native.representation.Quaternion;
import com.quaveren.ata_native.representation.Vector3f;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the sensor fusion providers. While started it listens to the sensors in sensorList,
 * and subclasses keep currentOrientationQuaternion as the device-to-world rotation that
 * SensorManager uses (world: x east, y north, z up). getQuaternion hands out its inverse, the
 * world-to-device rotation, which ATAHeadTracker inverts back into a device pose.
 */
public abstract class OrientationProvider implements SensorEventListener {
    /**
     * One lock guards the quaternion, the acceleration and the gravity estimate, which sensor
     * callbacks write while other threads read them through the getters.
     */
    protected final Object syncToken = new Object();
    /**
     * Entries can be null when the device lacks a sensor; start skips them.
     */
    protected final List<Sensor> sensorList = new ArrayList<>();
    protected final SensorManager sensorManager;
    protected final Quaternion currentOrientationQuaternion = new Quaternion();

    private final Vector3f mAcceleration = new Vector3f();
    /**
     * The gravity estimate starts at zero, so on the fallback path the first readings count most
     * of gravity as acceleration; for example, a first sample of 9.8 gives an estimate of 1.96 and
     * an acceleration of 7.84.
     */
    private final float[] mGravity = new float[3];
    private boolean mAccelerateEnabled = false;
    /**
     * Lets enableAccelerate decide between registering now and leaving registration to start.
     */
    private boolean mStarted = false;

    /**
     * User acceleration in device axes, gravity removed: from the linear acceleration sensor, or
     * from the accelerometer minus a low-pass gravity estimate when there is none.
     */
    private final SensorEventListener mAccelerateListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] v = event.values;
            synchronized (syncToken) {
                if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                    mAcceleration.setXYZ(v[0], v[1], v[2]);
                } else {
                    // Applies the same 80/20 low-pass as the accelerometer provider, then
                    // subtracts it to leave only the motion.
                    for (int i = 0; i < 3; i++) {
                        mGravity[i] = 0.8f * mGravity[i] + 0.2f * v[i];
                    }
                    mAcceleration.setXYZ(v[0] - mGravity[0], v[1] - mGravity[1], v[2] - mGravity[2]);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public OrientationProvider(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    public void start() {
        mStarted = true;
        for (Sensor sensor : sensorList) {
            if (sensor != null) {
                // Registered at the game rate; sensors added as null are skipped.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
        if (mAccelerateEnabled) {
            registerAccelerate();
        }
    }

    public void stop() {
        mStarted = false;
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(mAccelerateListener);
    }

    /**
     * Acceleration is measured only while enabled; off, getAccelerate keeps the last value.
     */
    public void enableAccelerate(boolean enable) {
        // Repeating the current state does nothing, which avoids registering the acceleration
        // listener twice.
        if (enable == mAccelerateEnabled) {
            return;
        }
        mAccelerateEnabled = enable;
        // When not started, only the choice is stored; start registers the listener later.
        if (!mStarted) {
            return;
        }
        if (enable) {
            registerAccelerate();
        } else {
            sensorManager.unregisterListener(mAccelerateListener);
        }
    }

    private void registerAccelerate() {
        // Prefers the system linear acceleration sensor; with neither sensor present, nothing is
        // registered and the acceleration keeps its last value.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            sensorManager.registerListener(mAccelerateListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Writes the world-to-device rotation into out.
     */
    public void getQuaternion(Quaternion out) {
        synchronized (syncToken) {
            Quaternion q = currentOrientationQuaternion;
            // Negating x, y and z gives the conjugate, which for a unit quaternion is the inverse
            // rotation.
            out.setXYZW(-q.x(), -q.y(), -q.z(), q.w());
        }
    }

    public void getAccelerate(Vector3f out) {
        synchronized (syncToken) {
            out.set(mAcceleration);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Sets out from a row-major 3x3 rotation matrix as SensorManager.getRotationMatrix fills it.
     */
    protected static void quaternionFromRotationMatrix(float[] r, Quaternion out) {
        ATAMatrixF4x4 m = new ATAMatrixF4x4();
        // Element (row i, column j) of r lands at index j*4+i; for example, r[1], at row 0 and
        // column 1, goes to index 4.
        m.matrix[0] = r[0]; m.matrix[4] = r[1]; m.matrix[8] = r[2];
        m.matrix[1] = r[3]; m.matrix[5] = r[4]; m.matrix[9] = r[5];
        m.matrix[2] = r[6]; m.matrix[6] = r[7]; m.matrix[10] = r[8];
        // Both vector outputs of decompose are thrown away, so only the rotation quaternion is
        // kept.
        m.decompose(new ATAVector3(), out, new ATAVector3());
    }

    /**
     * Sets out from a rotation vector sensor's values.
     */
    protected static void quaternionFromRotationVector(float[] values, Quaternion out) {
        float[] q = new float[4];
        SensorManager.getQuaternionFromVector(q, values);
        // getQuaternionFromVector fills w, x, y, z in that order, so the values are reordered to
        // x, y, z, w.
        out.setXYZW(q[1], q[2], q[3], q[0]);
    }

    /**
     * Turns the device-to-world rotation q by the gyroscope's rate (rad/s about the device axes)
     * over dt seconds.
     */
    protected static void integrateGyroscope(Quaternion q, float[] rate, float dt) {
        float wx = rate[0], wy = rate[1], wz = rate[2];
        float magnitude = (float) Math.sqrt(wx * wx + wy * wy + wz * wz);
        // A zero rate, or a step that is not positive (a repeated or out-of-order timestamp),
        // leaves q unchanged and avoids dividing by zero below.
        if (magnitude < 1e-9f || dt <= 0) {
            return;
        }
        // The rotation angle is the rate's magnitude times dt, and dividing sin(angle/2) by the
        // magnitude turns the rate into a unit axis. For example, a rate of (0, 0, π) over 0.5 s
        // gives (0, 0, 0.707, 0.707), a 90° turn about z.
        double half = magnitude * dt / 2;
        float s = (float) Math.sin(half) / magnitude;
        q.multiplyByQuat(new Quaternion(wx * s, wy * s, wz * s, (float) Math.cos(half)));
        // Renormalizing keeps rounding error from building up, so the conjugate in getQuaternion
        // stays the inverse.
        q.normalize();
    }
}
