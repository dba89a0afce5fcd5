/*
 * Drives a legacy android.hardware.Camera preview into a video processor's input SurfaceTexture.
 * startRunning resolves a camera id from the requested position, then opens and configures the
 * camera with preview size, fixed frame rate, focus and flash, and starts the preview. stopRunning
 * stops and releases it. Focus and flash choices are cached while the camera is closed and applied
 * on the next open. While the camera is open, the setters edit the cached Camera.Parameters and
 * push them back only when something changed. Changing the position while open restarts the
 * camera.
 */
package com.quaveren.ata_native.media

import android.annotation.SuppressLint
import android.hardware.Camera
import com.quaveren.ata_native.base.ATASize
import java.lang.ref.WeakReference

class ATAMediaCamera(size: ATASize, frameRate: Int,videoProcessor: ATAMediaVideoProcessor) {
    private var mCameraDelegate: ATAMediaCameraDelegate? = null
    private var mFrameRate = 30
    var isAutoFocus: Boolean
        set(value) {
            // setAutoFocusInternal returns true only when a camera is open, so with the camera
            // closed this just caches the flag for openCamera.
            if (mAutoFocus != value && setAutoFocusInternal(value)) {
                mCamera!!.parameters = mCameraParams!!
            }
        }
        get() {
            // With the camera closed the cached flag is used; otherwise the mode is read from the
            // parameters of the open camera.
            if (mCamera == null) {
                return mAutoFocus
            }
            val params = mCameraParams
            // Reads the actual focus mode rather than mAutoFocus. It reports false when continuous
            // focus was requested but unsupported and a fallback mode was chosen.
            return params!!.getFocusMode().contains("continuous")
        }

    var flashMode: ATAMediaCameraFlashMode
        set(value) {
            // Parameters are pushed only when setFlashModeInternal changed them. With the camera
            // closed, the mode is only cached.
            if (value != mCameraFlashMode && setFlashModeInternal(value)) {
                mCamera!!.parameters = mCameraParams
            }
        }
        get() {
            return mCameraFlashMode
        }

    var cameraPosition: ATAMediaCameraPosition
        set(cameraPosition) {
            if (cameraPosition != mCameraPosition) {
                mCameraPosition = cameraPosition
                // With the camera closed, the position is only recorded, and the next startRunning
                // uses it.
                if (mCamera != null) {
                    stopRunning()
                    startRunning()
                }
            }
        }
        get() {
            return mCameraPosition
        }


    private var mCamera: Camera? = null
    private var mCameraParams: Camera.Parameters? = null
    private var mCameraSize = size
    private var mCameraWithAudio = false
    private var mCameraFlashMode = ATAMediaCameraFlashMode.kFlashOff
    private var mAutoFocus = true
    private var mCameraAuthorizationResult = ATAMediaCameraAuthorizationResult.kUnknown;
    private var mCameraSetupResult = ATAMediaCameraSetupResult.kNoSetup

    private var mIsRecording = false
    private var mCameraPosition = ATAMediaCameraPosition.kBackPosition
    private var mCameraId = -1
    /**
     * Reused as the output buffer for each Camera.getCameraInfo call during camera selection.
     */
    private var mCameraInfo: Camera.CameraInfo = Camera.CameraInfo()
    private var mIsRunning = false

    /**
     * Held weakly. startRunning dereferences it with !!, so the processor must still be alive when
     * the camera starts.
     */
    private val mVideoProcessor =  WeakReference(videoProcessor)

    init {
        mFrameRate = frameRate
    }

    fun startRunning() : Boolean{
        chooseCameraPosition()
        openCamera()
        // The preview texture has to be attached before startPreview is called.
        mCamera!!.setPreviewTexture(mVideoProcessor.get()!!.getInputSurfaceTexture())
        mCamera!!.startPreview()
        return true
    }

    fun stopRunning() {
        if (mCamera != null) {
            mCamera!!.stopPreview()
            mCamera!!.release()
            mCamera = null
        }
        releaseCamera()
    }


    private fun releaseCamera() {
        if (mCamera != null) {
            mCamera!!.stopPreview()
            mCamera!!.release()
        }
    }

    private fun chooseCameraPosition() {
        val cameraCount: Int = Camera.getNumberOfCameras()
        // Takes the first camera whose facing matches. The early return means later matches are
        // ignored.
        for (i in 0 until cameraCount) {
            Camera.getCameraInfo(i, mCameraInfo)
            if (mCameraInfo.facing == mCameraPosition.ordinal) {
                mCameraId = i
                return
            }
        }
        mCameraId = ATAMediaCameraPosition.kUnknownPosition.ordinal
    }


    @SuppressLint("NewApi")
    private fun openCamera() {
        if (mCamera != null) {
            releaseCamera()
        }
        try {
            mCamera = Camera.open(mCameraId)
            mCameraParams = mCamera!!.getParameters()

            choosePreviewSize(mCameraParams!!, mCameraSize.width().toInt(), mCameraSize.height().toInt())
            // The Camera API expresses fps scaled by 1000, so a frame rate of 30 is requested as
            // 30000.
            chooseFixedPreviewFps(mCameraParams!!, mFrameRate * 1000);

            //camera configuration
            setAutoFocusInternal(mAutoFocus)
            setFlashModeInternal(mCameraFlashMode)
            mCamera!!.setParameters(mCameraParams)
        } catch (err: RuntimeException) {
            throw (err)
        }
    }


    private fun setAutoFocusInternal(autoFocus: Boolean): Boolean {
        mAutoFocus = autoFocus
        if (mCamera != null) {
            val params = mCameraParams
            val modes = params!!.supportedFocusModes
            // Tries continuous-picture first, then fixed, then infinity, then the first supported
            // mode. When autoFocus is false, continuous-picture is skipped.
            if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            } else if (modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_FIXED
            } else if (modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_INFINITY
            } else {
                params.focusMode = modes[0]
            }
            return true

        } else {
            return false
        }
    }

    private fun getFlashModeString(flashMode: ATAMediaCameraFlashMode): String {
        return when (flashMode) {
            ATAMediaCameraFlashMode.kFlashAuto -> {
                Camera.Parameters.FLASH_MODE_AUTO
            }
            ATAMediaCameraFlashMode.kFlashOff -> {
                Camera.Parameters.FLASH_MODE_OFF
            }
            ATAMediaCameraFlashMode.kFlashOn -> {
                Camera.Parameters.FLASH_MODE_ON
            }
        }
    }

    private fun setFlashModeInternal(flashMode: ATAMediaCameraFlashMode): Boolean {
        if (mCamera != null) {
            val params = mCameraParams
            // Cameras without a flash report no supported flash modes.
            val modes: List<String> = params!!.supportedFlashModes ?: return false
            val newMode = getFlashModeString(flashMode)
            if (modes.contains(newMode)) {
                params.setFlashMode(newMode)
                mCameraFlashMode = flashMode
                return true
            }
            // The requested mode is unsupported. If the current mode is supported, it is kept and
            // no change is reported: asking for kFlashAuto on a camera that lists only off leaves
            // kFlashOff and returns false.
            val oldMode = getFlashModeString(mCameraFlashMode)
            if (modes.contains(oldMode)) {
                return false
            }
            // Neither the requested nor the current mode is supported, so flash is forced off and
            // a change is reported.
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
            mCameraFlashMode = ATAMediaCameraFlashMode.kFlashOff
            return true

        } else {
            // With no camera open, the request is cached and checked against the supported modes
            // on the next openCamera.
            mCameraFlashMode = flashMode
            return false
        }
    }


    @SuppressLint("NewApi")
    private fun choosePreviewSize(
        parms: Camera.Parameters,
        width: Int, height: Int
    ): Camera.Size {

        // Fetched up front as the fallback for when no supported preview size matches the
        // requested width and height exactly.
        val ppsfv = parms.getPreferredPreviewSizeForVideo()
        for (size in parms.getSupportedPreviewSizes()) {
            if (size.width == width &&
                size.height == height
            ) {
                parms.setPreviewSize(width, height)
                return parms.getPreviewSize()
            }
        }
        parms.setPreviewSize(ppsfv.width, ppsfv.height)
        return ppsfv
    }


    @SuppressLint("NewApi")
    private fun chooseFixedPreviewFps(
        parms: Camera.Parameters,
        desiredThousandFps: Int
    ): Int {
        val supported: List<IntArray> = parms.supportedPreviewFpsRange
        for (entry in supported) {
            // Only fixed ranges, where min equals max, qualify, such as [30000, 30000] for 30 fps.
            // Variable ranges such as [15000, 30000] are skipped.
            if (entry[0] == entry[1] && entry[0] == desiredThousandFps) {
                parms.setPreviewFpsRange(entry[0], entry[1])
                return entry[0]
            }
        }

        val tmp: IntArray = IntArray(2)
        // With no fixed match, the parameters keep their current range. The result is that range's
        // value if it is fixed, otherwise half its upper bound, so 15000..30000 gives 15000.
        parms.getPreviewFpsRange(tmp)
        return if (tmp[0] == tmp[1]) tmp[0] else tmp[1] / 2
    }
}
