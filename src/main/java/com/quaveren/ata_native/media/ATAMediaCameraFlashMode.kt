package com.quaveren.ata_native.media

/**
 * Flash setting requested by callers; it becomes off when unsupported.
 */
enum class ATAMediaCameraFlashMode {
    //闪关灯关
    kFlashOff,
    //闪光灯开
    kFlashOn,
    //闪光灯自动
    kFlashAuto
}
