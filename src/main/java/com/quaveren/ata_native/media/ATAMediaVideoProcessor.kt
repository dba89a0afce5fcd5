/*
 * Wraps a native video processor handle, created from the input and output sizes, and drives it
 * through ATAJNIInterface calls. Frames arrive as a GL texture id: createInputSurfaceTexture
 * builds or repoints a native wrapper texture, and onRenderFrame rebinds it and requests a native
 * render. Recording pairs a DeMediaWriter, configured from the processor's encode formats, with
 * the processor.
 */
package com.quaveren.ata_native.media

import android.graphics.SurfaceTexture

import com.quaveren.ata_native.ATAJNIInterface
import com.quaveren.ata_native.base.ATASize
import com.quaveren.demon.DeMediaMuxer
import com.quaveren.demon.DeMediaWriter
import com.vuforia.Vec2I

class ATAMediaVideoProcessor(
    private val mInputSize: ATASize,
    private val mOutputSize: ATASize
) : DeMediaMuxer.DeMediaMuxerListener {
    /**
     * Native handle; 0 means no processor, and setWatermarkFile and destroy skip their native
     * calls in that case.
     */
    var mNativeVideoProcessor: Long = 0

    /**
     * Non-null only between startRecord and stopRecord, so it also guards against starting twice
     * or stopping when idle.
     */
    private var mMediaWriter: DeMediaWriter? = null

    /**
     * Native wrapper handle, 0 until the first createInputSurfaceTexture; mInputSurfaceTextureId
     * holds the GL texture id it last pointed at.
     */
    private var mInputBackgroundTexture: Long = 0
    private var mInputSurfaceTextureId: Int = 0

    init {
        mNativeVideoProcessor = ATAJNIInterface.shared().nCreateVideoProcessor(
            mInputSize.intWidth(),
            mInputSize.intHeight(),
            mOutputSize.intWidth(),
            mOutputSize.intHeight(),
            3
        )
    }

    fun getNativeVideoProcessor(): Long {
        return mNativeVideoProcessor
    }

    fun setWatermarkFile(path: String) {
        if (mNativeVideoProcessor != 0L) {
            ATAJNIInterface.shared().nSetVideoProcessorWatermark(mNativeVideoProcessor, path)
        }
    }

    fun startRecord(outputPath: String) {
        if (mMediaWriter == null) {
            // The writer is prepared and started before native recording is enabled and handed the
            // writer, so it is already running when the processor receives it.
            mMediaWriter = DeMediaWriter(outputPath, this)
            mMediaWriter!!.prepare(
                ATAJNIInterface.shared().nGetVideoEncodeFormatFromProcessor(mNativeVideoProcessor),
                ATAJNIInterface.shared().nGetAudioEncodeFormatFromProcessor(mNativeVideoProcessor)
            )
            mMediaWriter!!.start()
            ATAJNIInterface.shared().nEnableVideoRecord(mNativeVideoProcessor, outputPath)
            ATAJNIInterface.shared().nStartVideoRecord(mNativeVideoProcessor, mMediaWriter)
        }
    }

    fun stopRecord() {
        if (mMediaWriter != null) {
            // Native recording ends before the writer stops, and the reference is cleared so a
            // later startRecord builds a fresh writer.
            ATAJNIInterface.shared().nEndVideoRecord(mNativeVideoProcessor)
            mMediaWriter!!.stop()
            mMediaWriter = null
        }
    }

    fun isRecording(): Boolean {
        return mMediaWriter?.isStarted() ?: false
    }

    fun getInputSize(): ATASize {
        return mInputSize
    }

    override fun mediaMuxerStarted(muxer: DeMediaMuxer?) {
    }

    override fun mediaMuxerStopped(muxer: DeMediaMuxer?) {
    }


    fun createInputSurfaceTexture(
        texture: Int,
        textureSize: Vec2I,
        imageSize: Vec2I,
        type: Int,
        format: Int
    ) {
        // Later calls only repoint the existing wrapper at the new texture id and size; the first
        // call creates it and binds it to the processor with the image size.
        if (mInputBackgroundTexture != 0L) {
            ATAJNIInterface.shared().nSetWrapperTextureLocation(
                mInputBackgroundTexture,
                texture,
                textureSize.data[0],
                textureSize.data[1]
            )
        } else {
            mInputBackgroundTexture = ATAJNIInterface.shared().nCreateWrapperTexture(
                texture,
                type,
                format,
                textureSize.data[0],
                textureSize.data[1]
            )
            ATAJNIInterface.shared().nSetVideoProcessorInputTexture(
                mNativeVideoProcessor,
                mInputBackgroundTexture,
                imageSize.data[0], imageSize.data[1]
            )
        }
        mInputSurfaceTextureId = texture
    }

    fun onRenderFrame(texture: Int, imageSize: Vec2I, time: Double) {
        // Rebind the wrapper texture when the input texture id has changed
        if (texture != mInputSurfaceTextureId) {
            ATAJNIInterface.shared()
                .nSetWrapperTextureLocation(mInputBackgroundTexture, texture, 0, 0)
            mInputSurfaceTextureId = texture
        }
        // Input texture and image size are set on every frame before the render request, so a
        // changed image size takes effect on that frame.
        ATAJNIInterface.shared().nSetVideoProcessorInputTexture(
            mNativeVideoProcessor,
            mInputBackgroundTexture,
            imageSize.data[0], imageSize.data[1]
        )
        ATAJNIInterface.shared().nRequestVideoProcessorRenderNewFrame(mNativeVideoProcessor)
    }

    fun getInputSurfaceTexture(): SurfaceTexture? {
        return null
    }

    fun destroy() {
        // The wrapper is released before the processor it was bound to.
        if (mInputBackgroundTexture != 0L) {
            ATAJNIInterface.shared().nReleaseWrapperTexture(mInputBackgroundTexture)
        }
        if (mNativeVideoProcessor != 0L) {
            ATAJNIInterface.shared().nDeleteVideoProcessor(mNativeVideoProcessor)
        }
    }
}
