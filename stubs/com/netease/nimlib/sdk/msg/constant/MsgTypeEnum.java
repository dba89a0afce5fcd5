// Stand-in for the NetEase NIM SDK (not served): kind of message body.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    /**
     * Four kinds only, where the NIM SDK also has audio, video, file, location, notification and
     * custom.
     */
    undef, text, image, tip
}
