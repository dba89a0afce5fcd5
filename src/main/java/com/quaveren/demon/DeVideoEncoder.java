/*
 * Configures a video/avc MediaCodec encoder that takes its frames from an input Surface and passes
 * output through the DeMediaEncoder base to a DeMediaMuxer. Size, frame rate and bits per pixel
 * can be set only before prepare(), which builds the format, starts the codec and marks the
 * encoder prepared. A caller then renders into getSurface(). Stopping signals end of stream,
 * drains, and releases the codec and surface.
 */
package com.quaveren.demon;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class DeVideoEncoder extends DeMediaEncoder {
    private static final boolean DEBUG = true;
    private static final String TAG = "MediaVideoEncoder";

    private static final String MIME_TYPE = "video/avc";

    private float mBitPerPixel = 10.1f;
    private int mWidth = 720;
    private int mHeight = 1280;
    private int mFrameRate = 30;

    private Surface mSurface;

    public DeVideoEncoder(final DeMediaMuxer muxer) { super(muxer); }
    public Surface getSurface() { return mSurface; }
    /**
     * Each setter is ignored once mIsPrepared is set, because the format is fixed when the codec
     * is configured.
     */
    public void setWidth(int width) { if (!mIsPrepared) mWidth = width; }
    public void setHeight(int height) { if (!mIsPrepared) mHeight = height; }
    public void setFrameRate(int frameRate) { if (!mIsPrepared) mFrameRate = frameRate; }
    public void setBitPerPixel(float bitPerPixel) {if (!mIsPrepared) mBitPerPixel = bitPerPixel; }

    /**
     * Only when the base stop succeeds are end of stream signalled, output drained and resources
     * released. The order means draining happens after end of stream and before release. The
     * method returns true either way.
     */
    @Override
    boolean stopRecording() {
        boolean result = super.stopRecording();
        if (result) {
            signalEndOfInputStream();
            drain();
            release();
        }
        return true;
    }

    @Override
    void prepare() throws IOException {
        Log.e(TAG, "prepare: ");
        // Resets the per-session flags so a re-prepared encoder starts with no track and no end of
        // stream.
        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;

        mMediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        // Surface color format tells the codec that input arrives through a Surface rather than
        // byte buffers.
        mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Bit rate scales with frame area: the defaults give 10.1 × 720 × 1280 = 9,308,160 bits
        // per second, truncated to int.
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) (mBitPerPixel * mWidth * mHeight));
        // The key-frame interval is given in seconds.
        mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);

        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // get Surface for encoder input
        // this method only can call between #configure and #start
        mSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();

        mIsPrepared = true;
    }

    @Override
    protected void release() {
        Log.e(TAG, "release:");
        // The input surface is released before the base release and nulled, so getSurface()
        // returns null afterwards.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        super.release();
    }

    @Override
    protected void signalEndOfInputStream() {
        Log.e(TAG, "sending EOS to encoder");
        super.signalEndOfInputStream();
        mIsEOS = true;
    }
}
