// Stand-in for the NetEase NIM SDK (not served): a picture carried by a message, with its pixel size.
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment extends FileAttachment {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
