/*
 * Front or back camera selection, with kUnknownPosition when neither applies.
 */
package com.quaveren.ata_native.media

enum class ATAMediaCameraPosition(value:Int){
    //未知前后置摄像头
    kUnknownPosition(-1),
    //前置
    kFrontPosition(0),
    //后置
    kBackPosition(1)
}
