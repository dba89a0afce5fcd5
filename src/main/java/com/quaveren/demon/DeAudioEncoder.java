/*
 * prepare configures a mono AAC-LC encoder, and startRecording starts a thread that reads
 * microphone frames, queues them through encode and drains after each one. stopRecording joins
 * that thread first, then queues the end of stream, drains to it and releases. encode and the
 * inherited drain are both synchronized instance methods, so the capture thread and the stopping
 * thread never use the codec at the same time.
 */
package com.quaveren.demon;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound track: mono 16-bit PCM from the microphone, encoded to AAC on its own thread while
 * recording.
 */
public class DeAudioEncoder extends DeMediaEncoder {
    private static final String TAG = "DeAudioEncoder";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int CHANNEL_COUNT = 1;
    /**
     * Waits 10 ms for a free input buffer.
     */
    private static final long TIMEOUT_USEC = 10000;

    /**
     * With these defaults the codec gets 64 kbit/s, 44.1 kHz and 1024 samples per frame.
     */
    private int mBitRatePerChannel = 64000;
    private int mSampleRate = 44100;
    private int mSamplesPerFrame = 1024;

    private Thread mAudioThread;

    public DeAudioEncoder(final DeMediaMuxer muxer) { super(muxer); }

    /**
     * Bit rate, sample rate and frame size are fixed once prepare has run; later calls are ignored.
     */
    public void setBitRate(int bitRatePerChannel) { if (!mIsPrepared) mBitRatePerChannel = bitRatePerChannel; }
    public void setSampleRate(int sampleRate) { if (!mIsPrepared) mSampleRate = sampleRate; }
    public void setSamplesPerFrame(int samplesPerFrame) { if (!mIsPrepared) mSamplesPerFrame = samplesPerFrame; }

    @Override
    void prepare() throws IOException {
        // Resets the per-run state so a reused encoder starts with no track and no end of stream.
        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;

        mMediaFormat = MediaFormat.createAudioFormat(MIME_TYPE, mSampleRate, CHANNEL_COUNT);
        mMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // The total bit rate is the per-channel rate times the channel count, 64000 × 1 with the
        // defaults.
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRatePerChannel * CHANNEL_COUNT);
        // One frame of 16-bit samples: 1024 × 2 bytes × 1 channel = 2048 bytes.
        mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mSamplesPerFrame * 2 * CHANNEL_COUNT);

        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();

        mIsPrepared = true;
    }

    @Override
    void startRecording() {
        // Sets mIsRecording before the thread starts, so the capture loop runs from its first
        // check.
        super.startRecording();
        mAudioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, TAG);
        mAudioThread.start();
    }

    /**
     * Stops the capture thread, then ends the stream, drains and releases like the video encoder.
     */
    @Override
    boolean stopRecording() {
        boolean result = super.stopRecording();
        if (mAudioThread != null) {
            try {
                // Waits for the capture loop to see mIsRecording cleared and release the
                // microphone before the codec's input is ended.
                mAudioThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mAudioThread = null;
        }
        if (result) {
            // Only a run that was recording gets the end of stream, the final drain and the
            // release.
            signalEndOfInputStream();
            drain();
            release();
        }
        return true;
    }

    /**
     * A ByteBuffer-fed codec ends its input with an empty end-of-stream buffer.
     */
    @Override
    protected void signalEndOfInputStream() {
        mIsEOS = true;
        // The end-of-stream timestamp uses the same microsecond clock as the PCM frames.
        encode(null, 0, System.nanoTime() / 1000);
    }

    private void capture() {
        int minSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int frameBytes = mSamplesPerFrame * 2 * CHANNEL_COUNT;
        AudioRecord record;
        try {
            // The record buffer holds at least four frames (8192 bytes with the defaults), or the
            // platform minimum if that is larger.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, frameBytes * 4));
        } catch (RuntimeException e) {
            // If AudioRecord cannot be built, the thread ends and no PCM is queued; stopRecording
            // still ends the stream afterwards.
            Log.e(TAG, "capture: no microphone", e);
            return;
        }
        try {
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "capture: microphone not available");
                return;
            }
            record.startRecording();
            ByteBuffer buffer = ByteBuffer.allocateDirect(frameBytes);
            // Loops until stopRecording clears the volatile flag; each read fills at most one
            // frame.
            while (mIsRecording) {
                buffer.clear();
                int read = record.read(buffer, frameBytes);
                if (read > 0) {
                    // read writes into the buffer without moving its position, so setting the
                    // position and flipping exposes exactly bytes 0 to read.
                    buffer.position(read);
                    buffer.flip();
                    // Each frame is stamped, in microseconds, at the moment its read returns.
                    encode(buffer, read, System.nanoTime() / 1000);
                    // Drains after every frame, so encoded output reaches the muxer while
                    // recording goes on.
                    frameAvailableSoon();
                }
            }
            record.stop();
        } finally {
            // Release runs once the record object exists, even when it never initialized.
            record.release();
        }
    }

    /**
     * Queues PCM into the codec; a null buffer queues the end of the stream.
     */
    private synchronized void encode(ByteBuffer pcm, int length, long presentationTimeUs) {
        // After release the codec is null, so late calls are ignored.
        if (mMediaCodec == null) {
            return;
        }
        int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        // If no input buffer frees up within 10 ms, this frame is dropped.
        if (index < 0) {
            return;
        }
        ByteBuffer input = mMediaCodec.getInputBuffer(index);
        if (pcm == null || input == null) {
            mMediaCodec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            // put copies the PCM from its position to its limit, which is the range just read.
            input.clear();
            input.put(pcm);
            mMediaCodec.queueInputBuffer(index, 0, length, presentationTimeUs, 0);
        }
    }
}
