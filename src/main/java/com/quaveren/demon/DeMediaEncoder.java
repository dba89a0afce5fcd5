/*
 * Call order is construct, prepare, startRecording, frameAvailableSoon for each input frame, then
 * stopRecording, after which the subclass ends the input, drains and releases. drain is
 * synchronized, so only one thread at a time takes output from the codec. waitForMuxer blocks on
 * the muxer's monitor until the muxer is started or a time limit passes.
 */
package com.quaveren.demon;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Base of the MediaCodec encoders that feed one DeMediaMuxer track. Building one adds it to the
 * muxer; prepare makes and starts the codec, drain moves its output into the muxer. The track is
 * added when the codec reports its output format, and samples are written once every encoder of
 * the muxer has done so and the muxer has started.
 */
public abstract class DeMediaEncoder {
    private static final String TAG = "DeMediaEncoder";
    /**
     * Each output poll waits up to 10 ms.
     */
    private static final long TIMEOUT_USEC = 10000;
    /** How long drain waits for the other encoders' formats before it drops a sample. */
    private static final long MUXER_WAIT_MS = 1000;

    protected final DeMediaMuxer mMuxer;
    /**
     * Volatile because one thread sets these flags while the capture or render thread reads them.
     */
    protected volatile boolean mIsPrepared;
    protected volatile boolean mIsRecording;
    protected int mTrackIndex;
    protected volatile boolean mIsEOS;
    /**
     * True once this encoder has added its track, whether or not the muxer has started yet.
     */
    protected boolean mMuxerStarted;
    protected MediaFormat mMediaFormat;
    protected MediaCodec mMediaCodec;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * The last written timestamp, which keeps this track's timestamps from going backwards.
     */
    private long mPrevPresentationTimeUs = 0;

    public DeMediaEncoder(final DeMediaMuxer muxer) {
        mMuxer = muxer;
        // Adds itself to the muxer at construction, ahead of any addTrack call from drain.
        muxer.addEncoder(this);
    }

    /**
     * Makes, configures and starts mMediaCodec and sets mIsPrepared.
     */
    abstract void prepare() throws IOException;

    void startRecording() {
        mIsRecording = true;
    }

    /**
     * Ends recording; true when it was recording, so the caller then signals the end of input,
     * drains and releases.
     */
    boolean stopRecording() {
        boolean wasRecording = mIsRecording;
        mIsRecording = false;
        return wasRecording;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Called when the input has a new frame: moves what the codec has encoded into the muxer.
     */
    public void frameAvailableSoon() {
        // Ignored before prepare and after stop; the stopping path runs its own final drain.
        if (mIsRecording && mIsPrepared) {
            drain();
        }
    }

    /**
     * Ends the input of a Surface-fed codec.
     */
    protected void signalEndOfInputStream() {
        // Applies to a codec fed through an input Surface; the audio encoder overrides this.
        if (mMediaCodec != null) {
            mMediaCodec.signalEndOfInputStream();
        }
    }

    /**
     * Writes all encoded output to the muxer; after the end of input it keeps on until the codec
     * gives its end-of-stream buffer.
     */
    protected synchronized void drain() {
        if (mMediaCodec == null) {
            return;
        }
        // Counts empty polls after the end of input; 100 polls of 10 ms give up after about one
        // second without an end-of-stream buffer.
        int idleCount = 0;
        while (true) {
            int index;
            try {
                index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            } catch (IllegalStateException e) {
                Log.e(TAG, "drain: codec not running", e);
                return;
            }
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Before the end of input, an empty poll means no more output is ready, so control
                // returns to the caller.
                if (!mIsEOS || ++idleCount > 100) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A second format change throws, because this encoder's track has already been
                // added.
                if (mMuxerStarted) {
                    throw new IllegalStateException("output format changed twice");
                }
                mTrackIndex = mMuxer.addTrack(mMediaCodec.getOutputFormat());
                mMuxerStarted = true;
                // When start returns false, this waits up to MUXER_WAIT_MS for the muxer to start
                // before going on.
                if (!mMuxer.start()) {
                    waitForMuxer();
                }
            } else if (index >= 0) {
                ByteBuffer data = mMediaCodec.getOutputBuffer(index);
                // The buffer is zeroed in size so it is not written, but it is still released
                // below.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config already went to the muxer with the output format.
                    mBufferInfo.size = 0;
                }
                // Samples are written only when they carry data, this track exists and the muxer
                // is running; otherwise they are dropped but still released.
                if (mBufferInfo.size != 0 && data != null && mMuxerStarted && mMuxer.isStarted()) {
                    // Limits the buffer to the valid bytes the codec reported.
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    // Clamps a timestamp that goes backwards; for example, a previous 5000 µs and
                    // a new 4800 µs are written as 5000.
                    if (mBufferInfo.presentationTimeUs < mPrevPresentationTimeUs) {
                        mBufferInfo.presentationTimeUs = mPrevPresentationTimeUs;
                    }
                    mMuxer.writeSample(mTrackIndex, data, mBufferInfo);
                    mPrevPresentationTimeUs = mBufferInfo.presentationTimeUs;
                }
                // Every dequeued buffer is released, even a skipped one; otherwise the codec would
                // run out of output buffers.
                mMediaCodec.releaseOutputBuffer(index, false);
                // The codec's end-of-stream buffer ends the drain.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void waitForMuxer() {
        long end = System.currentTimeMillis() + MUXER_WAIT_MS;
        synchronized (mMuxer) {
            long left;
            // Recomputes the time left on each pass, because wait can return early; the total
            // stays within MUXER_WAIT_MS.
            while (!mMuxer.isStarted() && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    mMuxer.wait(left);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns with the muxer possibly not started,
                    // in which case samples are dropped by the check in drain.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Stops and releases the codec, then gives up this encoder's share of the muxer, which stops
     * when the last encoder has done so.
     */
    protected void release() {
        mIsRecording = false;
        if (mMediaCodec != null) {
            try {
                // A failed stop is logged and the codec is released anyway.
                mMediaCodec.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "release: stop failed", e);
            }
            mMediaCodec.release();
            mMediaCodec = null;
        }
        // Only an encoder that added a track stops the muxer, and the flag is cleared first so it
        // does so only once.
        if (mMuxerStarted) {
            mMuxerStarted = false;
            try {
                mMuxer.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "release: muxer stop failed", e);
            }
        }
        mIsPrepared = false;
    }
}
