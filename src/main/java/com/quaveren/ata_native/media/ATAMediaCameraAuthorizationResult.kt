package com.quaveren.ata_native.media

/**
 * Outcome of the camera and microphone permission checks.
 */
enum class ATAMediaCameraAuthorizationResult {
    //未知错误
    kUnknown,
    //成功
    kAuthorized,
    //音频权限未开启
    kAudioNotAuthorized,
    //视频权限未开启
    kVideoNotAuthorized,
    //音视频权限均未开启
    kVideoAndAudioNotAuthorized
}
