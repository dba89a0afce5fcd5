// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// sizes and format of the camera image texture; empty here.
package com.vuforia;

public class VideoBackgroundTextureInfo {
    public Vec2I getTextureSize() {
        return new Vec2I(0, 0);
    }

    public Vec2I getImageSize() {
        return new Vec2I(0, 0);
    }

    public int getPixelFormat() {
        return 0;
    }
}
