// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// an OpenGL texture id.
package com.vuforia;

public class GLTextureData extends TextureData {
    private final int mTextureId;

    public GLTextureData(int textureId) {
        mTextureId = textureId;
    }

    public int getTextureId() {
        return mTextureId;
    }
}
