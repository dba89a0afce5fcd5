/*
 * Tracks device orientation for head-view rendering. The constructor scans the sensor list, picks
 * one orientation provider and precomputes a fixed offset quaternion. Callers start and stop that
 * provider, then call lastHeadView, which combines the offset with the inverse of the current
 * rotation and caches the result in mQuaternionApplied. lastUserAcceleration rotates the
 * provider's acceleration by that cached value, so it reflects the most recent lastHeadView call.
 * When no suitable sensor combination exists, every provider call is skipped and hasOrientation
 * reports false.
 */
package com.quaveren.ata_native.media

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

import com.quaveren.ata_native.base.ATAMatrixF4x4
import com.quaveren.ata_native.base.ATAQuaternion
import com.quaveren.ata_native.base.ATAVector3
import com.quaveren.ata_native.base.ATAVector4
import com.quaveren.ata_native.orientationProvider.AccelerometerCompassProvider
import com.quaveren.ata_native.orientationProvider.CalibratedGyroscopeProvider
import com.quaveren.ata_native.orientationProvider.GravityCompassProvider
import com.quaveren.ata_native.orientationProvider.ImprovedOrientationSensor2Provider
import com.quaveren.ata_native.orientationProvider.OrientationProvider
import com.quaveren.ata_native.orientationProvider.RotationVectorProvider
import com.quaveren.ata_native.representation.Quaternion
import com.quaveren.ata_native.representation.Vector3f

class ATAHeadTracker(context: Context) {
    /**
     * Null when init found no usable sensor combination. Each use goes through ?., so calls then
     * do nothing and outputs keep their default-constructed values.
     */
    private var mOrientationProvider: OrientationProvider? = null
    private val mSensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /* Quaternion representing the current offset to be applied to the orientation. */
    private val mQuaternionOffset = ATAQuaternion()
    /**
     * Written by lastHeadView and read by lastUserAcceleration. Because the two methods share this
     * state, the order in which they are called matters.
     */
    private val mQuaternionApplied = ATAQuaternion()

    private var hasAccelerometer = false
    /**
     * Starts true and is cleared only in the final fallback branch of init.
     */
    private var hasOrientation = true

    fun startTracking() {
        mOrientationProvider?.start()
    }

    fun stopTracking() {
        mOrientationProvider?.stop()
    }

    fun getRotation(): Quaternion {
        val quaternion = Quaternion()
        mOrientationProvider?.getQuaternion(quaternion)
        return quaternion
    }

    /*
     * Combines the offset with the inverse of the current rotation.
     *
     * @return The resulting head view matrix.
     */
     fun lastHeadView(): ATAMatrixF4x4? {
         val quaternion = getRotation()
         // Negating x, y and z while keeping w gives the conjugate, which equals the inverse for a
         // unit rotation quaternion.
         val inverseQ = ATAQuaternion(-quaternion.x, -quaternion.y, -quaternion.z, quaternion.w)
         mQuaternionOffset.multiplyByQuat(inverseQ, mQuaternionApplied)
         return mQuaternionApplied.getMatrix4x4()
    }

    fun lastUserAcceleration(): Vector3f {
        val acc = accelerate
        val v4 = ATAVector4(acc.x, acc.y, acc.z, 0f)
        // With w set to 0 the vector is treated as a direction, so only the rotation part of the
        // matrix affects it.
        mQuaternionApplied.getMatrix4x4().multiplyVector4fByMatrix(v4)
        return Vector3f(v4.x, v4.y, v4.z)
    }

    private val accelerate: Vector3f
        get() {
            val outAcc = Vector3f()
            mOrientationProvider?.getAccelerate(outAcc)
            return outAcc
        }

    fun enableAccelerate(enable: Boolean) {
        mOrientationProvider?.enableAccelerate(enable)
    }

    init {
        var hasGyroscope = false
        var hasRotationVector = false
        var hasMagnetometer = false
        var hasGravity = false
        val deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL)

        for (it in deviceSensors) {
            if (it.type == Sensor.TYPE_GYROSCOPE) {
                hasGyroscope = true
            } else if (it.type == Sensor.TYPE_ROTATION_VECTOR) {
                hasRotationVector = true
            } else if (it.type == Sensor.TYPE_MAGNETIC_FIELD) {
                hasMagnetometer = true
            } else if (it.type == Sensor.TYPE_ACCELEROMETER) {
                hasAccelerometer = true
            } else if (it.type == Sensor.TYPE_GRAVITY) {
                hasGravity = true
            }
        }

        // Pick the best available orientation provider for the device's sensors.
        if (hasGyroscope && hasRotationVector) {
            mOrientationProvider = ImprovedOrientationSensor2Provider(mSensorManager)
        } else if (hasGyroscope) {
            mOrientationProvider = CalibratedGyroscopeProvider(mSensorManager)
        } else if (hasRotationVector) {
            mOrientationProvider = RotationVectorProvider(mSensorManager)
        } else if (hasMagnetometer && hasAccelerometer) {
            mOrientationProvider = AccelerometerCompassProvider(mSensorManager)
        } else if (hasGravity && hasMagnetometer) {
            mOrientationProvider = GravityCompassProvider(mSensorManager)
        } else {
            hasOrientation = false
        }

        // Compute quaternion offset: the inverse of a 90 degree rotation about Z
        // combined with a 90 degree rotation about X.
        val smoothedQuat = ATAQuaternion()
        val matrixQuat = ATAQuaternion()

        smoothedQuat.setAxisAngle(ATAVector3(0.0f, 0.0f, 1.0f), 90.0f)
        matrixQuat.setAxisAngle(ATAVector3(1.0f, 0.0f, 0.0f), 90.0f)
        smoothedQuat.multiplyByQuat(matrixQuat)
        mQuaternionOffset.setXYZW(-smoothedQuat.x, -smoothedQuat.y, -smoothedQuat.z, smoothedQuat.w)
    }

    fun hasAccelerometer() : Boolean {
        return hasAccelerometer
    }

    fun hasOrientation() : Boolean {
        return hasOrientation
    }
}
