/*
 * Front end for recording one file: it builds the muxer and, in prepare, creates a video and/or
 * audio encoder configured from values read through DeJNIInterface for the given format handles.
 * It then forwards start, stop and frame-drain requests. A zero handle leaves that track out.
 * prepare has to run before start, and stop drops the muxer, so one writer records one file.
 */
package com.quaveren.demon;

import android.view.Surface;

import java.io.IOException;

public class DeMediaWriter {
    private DeMediaMuxer mMuxer;
    private long mEncodeVideoFormat = 0;
    private long mEncodeAudioFormat = 0;
    private DeVideoEncoder mVideoEncoder;
    private DeAudioEncoder mAudioEncoder;

    public DeMediaWriter(String outputPath, DeMediaMuxer.DeMediaMuxerListener listener) throws IOException {
        mMuxer = new DeMediaMuxer(outputPath, listener);
        mVideoEncoder = null;
        mAudioEncoder = null;
    }

    public void prepare(long videoFormat, long audioFormat) throws IOException {
        mEncodeVideoFormat = videoFormat;
        mEncodeAudioFormat = audioFormat;
        // All four video settings are read for the same handle and are set before the muxer's
        // prepare call below.
        if (mEncodeVideoFormat != 0) {
            mVideoEncoder = new DeVideoEncoder(mMuxer);
            mVideoEncoder.setBitPerPixel(DeJNIInterface.shared().nGetVideoEncodeBitsPerPixel(mEncodeVideoFormat));
            mVideoEncoder.setFrameRate(DeJNIInterface.shared().nGetVideoEncodeFrameRate(mEncodeVideoFormat));
            mVideoEncoder.setWidth(DeJNIInterface.shared().nGetVideoEncodeWidth(mEncodeVideoFormat));
            mVideoEncoder.setHeight(DeJNIInterface.shared().nGetVideoEncodeHeight(mEncodeVideoFormat));
        }
        // Audio bit rate, sample rate and samples per frame likewise come from the audio handle
        // before the muxer's prepare runs.
        if (mEncodeAudioFormat != 0) {
            mAudioEncoder = new DeAudioEncoder(mMuxer);
            mAudioEncoder.setBitRate(DeJNIInterface.shared().nGetAudioEncodeBitRatePerChannel(mEncodeAudioFormat));
            mAudioEncoder.setSampleRate(DeJNIInterface.shared().nGetAudioEncodeSampleRate(mEncodeAudioFormat));
            mAudioEncoder.setSamplesPerFrame(DeJNIInterface.shared().nGetAudioEncodeSamplesPerFrame(mEncodeAudioFormat));
        }
        mMuxer.prepare();
    }

    /**
     * Null when prepare was given a zero video format, because no video encoder exists then.
     */
    public Surface getInputSurface() {
        return mVideoEncoder != null ? mVideoEncoder.getSurface() : null;
    }

    public void start() {
        mMuxer.startRecording();
    }

    public boolean isStarted() {
        return mMuxer != null && mMuxer.isStarted();
    }

    /**
     * After this, isStarted reports false and further stop calls do nothing.
     */
    public void stop() {
        if (mMuxer != null) {
            mMuxer.stopRecording();
            mMuxer = null;
        }
    }

    public void drainVideoEncoder() {
        if (mVideoEncoder != null) {
            mVideoEncoder.frameAvailableSoon();
        }
    }
}
