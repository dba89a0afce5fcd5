/*
 * Collects up to one video and one audio encoder and writes their encoded samples into a single
 * MPEG-4 file through MediaMuxer. prepare, startRecording and stopRecording are forwarded to
 * whichever encoders are registered, in that order of use. The per-encoder side is addTrack,
 * start, writeSample and stop, all synchronized on this object. The muxer starts only once every
 * registered encoder has called start, and it stops and releases once the stop calls bring the
 * count back to zero. This object's monitor is also notified when the muxer starts.
 */
package com.quaveren.demon;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * This class uses {@link MediaMuxer} to write encoded audio and video samples.
 * <p>
 * You can create it by giving the path for encoded file.
 */
public class DeMediaMuxer {
    /**
     * When true, start, stop and addTrack are logged at error level under TAG.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "DeMediaMuxer";

    /**
     * callback methods for encoding notification
     */
    public interface DeMediaMuxerListener {
        /**
         * called when muxer is started
         */
        public void mediaMuxerStarted(final DeMediaMuxer muxer);

        /**
         * called when muxer is stopped
         */
        public void mediaMuxerStopped(final DeMediaMuxer muxer);
    }

    private String mOutputPath;
    private final MediaMuxer mMediaMuxer;
    /**
     * mEncoderCount is the number of registered encoders (0 to 2); mStartedCount is the number of
     * start calls minus the number of stop calls.
     */
    private int mEncoderCount, mStartedCount;
    private boolean mIsStarted;
    private DeMediaEncoder mVideoEncoder;
    private DeMediaEncoder mAudioEncoder;
    /**
     * Held weakly so the muxer does not keep the listener alive; callbacks are skipped once it has
     * been collected.
     */
    private WeakReference<DeMediaMuxerListener> mListener;

    /**
     * Constructor
     *
     * @param filePath writable file path
     * @throws IOException
     */
    DeMediaMuxer(String filePath, DeMediaMuxerListener listener) throws IOException {
        mListener = new WeakReference<>(listener);
        mOutputPath = filePath;
        // MediaMuxer opens the output file here, so a path that cannot be written fails the
        // constructor with IOException.
        mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mEncoderCount = mStartedCount = 0;
        mIsStarted = false;
    }

    public String getOutputFilePath() {
        return mOutputPath;
    }

    public void prepare() throws IOException {
        if (mVideoEncoder != null)
            mVideoEncoder.prepare();
        if (mAudioEncoder != null)
            mAudioEncoder.prepare();
    }

    public void startRecording() {
        if (mVideoEncoder != null)
            mVideoEncoder.startRecording();
        if (mAudioEncoder != null)
            mAudioEncoder.startRecording();
    }

    /**
     * Encoder references are dropped after stopping, so a second call does nothing.
     */
    public void stopRecording() {
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stopRecording();
            mAudioEncoder = null;
        }
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    void addEncoder(final DeMediaEncoder encoder) {
        if (encoder instanceof DeVideoEncoder) {
            if (mVideoEncoder != null)
                throw new IllegalArgumentException("Video encoder already added.");
            mVideoEncoder = encoder;
        } else if (encoder instanceof DeAudioEncoder) {
            if (mAudioEncoder != null)
                throw new IllegalArgumentException("Audio encoder already added.");
            mAudioEncoder = encoder;
        } else
            throw new IllegalArgumentException("unsupported encoder");
        // Recomputed from both fields rather than incremented, and duplicates throw above, so the
        // count always matches the registered encoders: 0, 1 or 2.
        mEncoderCount = (mVideoEncoder != null ? 1 : 0) + (mAudioEncoder != null ? 1 : 0);
    }

    /**
     * request start recording from encoder
     *
     * @return true when muxer is ready to write
     */
    synchronized boolean start() {
        if (DEBUG) Log.e(TAG, "start:");
        // With video and audio registered, mEncoderCount is 2: the first call raises the count to
        // 1 and returns false, and the second raises it to 2, starts the muxer and returns true.
        mStartedCount++;
        if ((mEncoderCount > 0) && (mStartedCount == mEncoderCount)) {
            mMediaMuxer.start();
            mIsStarted = true;
            // Wakes any thread waiting on this object's monitor for the muxer to start.
            notifyAll();
            if (mListener != null) {
                DeMediaMuxerListener listener = mListener.get();
                if (listener != null) {
                    // Listener callbacks run while this object's lock is held.
                    listener.mediaMuxerStarted(this);
                }
            }
            if (DEBUG) Log.e(TAG, "MediaMuxer started:");
        }
        return mIsStarted;
    }

    /**
     * request stop recording from encoder
     */
    synchronized void stop() {
        if (DEBUG) Log.e(TAG, "stop:mStartedCount=" + mStartedCount);
        mStartedCount--;
        // With two encoders, the first stop takes the count from 2 to 1 and nothing happens; the
        // second takes it to 0 and stops the muxer.
        if ((mEncoderCount > 0) && (mStartedCount <= 0)) {
            mMediaMuxer.stop();
            // A released MediaMuxer cannot be used again, so one DeMediaMuxer records only one
            // file.
            mMediaMuxer.release();
            mIsStarted = false;
            if (mListener != null) {
                DeMediaMuxerListener listener = mListener.get();
                if (listener != null) {
                    listener.mediaMuxerStopped(this);
                }
            }
            if (DEBUG) Log.e(TAG, "MediaMuxer stopped:");
        }
    }

    /**
     * add a track for the given format to the muxer
     *
     * @return index of the added track
     */
    public synchronized int addTrack(final MediaFormat format) {
        // MediaMuxer accepts tracks only before it starts, so each track must be added before the
        // last encoder calls start.
        if (mIsStarted)
            throw new IllegalStateException("muxer already started");
        final int trackIx = mMediaMuxer.addTrack(format);
        if (DEBUG)
            Log.e(TAG, "addTrack:trackNum=" + mEncoderCount + ",trackIndex=" + trackIx + ",format=" + format);
        return trackIx;
    }

    /**
     * write encoded data to muxer
     */
    public synchronized void writeSample(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive before any encoder has started, or after the count has dropped back
        // to zero, are dropped without error.
        if (mStartedCount > 0)
            mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    }

}
