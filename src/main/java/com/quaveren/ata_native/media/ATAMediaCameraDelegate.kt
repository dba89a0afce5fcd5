/*
 * Callback interface for camera events: position and flash changes, start and stop, the recording
 * lifecycle and its errors, sleep and wake, and the results of authorization and setup.
 */
package com.quaveren.ata_native.media

interface ATAMediaCameraDelegate {
    fun cameraPositionChanged(position: ATAMediaCameraPosition)
    fun cameraFlashModeChanged(flashMode: ATAMediaCameraFlashMode)
    fun cameraStarted(success:Boolean)
    fun cameraStopped()
    fun cameraRecordingDidStart()
    fun cameraRecordingWillStop()
    fun cameraRecordingDidStop()
    fun cameraRecordingDidFailWithError(error:String)
    fun cameraWakeUp()
    fun cameraGotoSleep()

    fun cameraAuthorizationFinishedWithResult(result:ATAMediaCameraAuthorizationResult)
    fun cameraSetupFinishedWithResult(result:ATAMediaCameraSetupResult)
}
