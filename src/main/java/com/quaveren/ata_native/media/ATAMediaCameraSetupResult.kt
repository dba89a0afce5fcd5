package com.quaveren.ata_native.media

/**
 * Result of configuring the camera, including which stage failed.
 */
enum class ATAMediaCameraSetupResult {
    //未开始 或相机已返回设置结果
    kNoSetup,
    //成功设置
    kSuccess,
    //已经设置过，无需设置
    kAlreadySuccess,
    //权限错误
    kAuthorizationFail,
    //视频设置错误
    kVideoSetupFail,
    //音频设置错误
    kAudioSetupFail
}
