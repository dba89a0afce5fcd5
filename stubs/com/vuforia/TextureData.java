// Stand-in for the Vuforia camera tracking SDK (not served; needs a camera and its native library):
// a texture handed to the renderer.
package com.vuforia;

public abstract class TextureData {
}
