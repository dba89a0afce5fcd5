// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// frames carry no camera image and no pose here.
package com.vuforia;

public class Renderer {
    private static final Renderer INSTANCE = new Renderer();

    public static Renderer getInstance() {
        return INSTANCE;
    }

    public boolean setTargetFps(int fps) {
        return false;
    }

    public State begin() {
        return new State();
    }

    public void end() {
    }

    public boolean setVideoBackgroundTexture(TextureData texture) {
        return false;
    }

    public boolean updateVideoBackgroundTexture() {
        return false;
    }

    public VideoBackgroundTextureInfo getVideoBackgroundTextureInfo() {
        return new VideoBackgroundTextureInfo();
    }
}
