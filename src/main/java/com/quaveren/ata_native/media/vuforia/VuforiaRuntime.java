/*
 * Runs one Vuforia session on the GL thread and publishes its results to other threads. The
 * constructor builds the session and starts its init chain, and the session calls back into init
 * and updateRenderingPrimitives. Each onDrawFrame runs between the Vuforia renderer's begin and
 * end calls. It hands the camera texture to the weakly held video processor and then sets the pose
 * and the two volatile tracking flags. Mode switches go through the session's tracker change, and
 * mCurrentARType records the new type only when that change succeeds.
 */
package com.quaveren.ata_native.media.vuforia;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.quaveren.ata_native.base.ATAMatrixF4x4;
import com.quaveren.ata_native.media.ATAMediaVideoProcessor;
import com.vuforia.DeviceTrackableResult;
import com.vuforia.GLTextureData;
import com.vuforia.Renderer;
import com.vuforia.State;
import com.vuforia.TrackableResult;
import com.vuforia.Tool;
import com.vuforia.VideoBackgroundTextureInfo;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Owns the VuforiaSession and renders its frames: each frame the camera image goes to the video
 * processor's input texture, and the device pose to mDevicePoseMatrix, which VuforiaProcessor
 * reads through lastHeadView. Building it starts the session's init chain.
 */
public class VuforiaRuntime implements GLSurfaceView.Renderer {
    public VuforiaProcessor mVuforiaProcessor;
    /** True while the pose of the current frame carries a position (positional tracking). */
    public volatile boolean mDepthARAvailable = false;
    /** True while Vuforia tracks the device; VuforiaProcessor falls back to the sensors otherwise. */
    public volatile boolean mVuforiaTrackable = false;
    /** The device pose of the last tracked frame, column-major. */
    public ATAMatrixF4x4 mDevicePoseMatrix = new ATAMatrixF4x4();

    private final VuforiaSession mSession;
    /**
     * Held weakly, so this runtime does not keep the video processor alive; once it is collected,
     * frames still update tracking but no longer feed video.
     */
    private final WeakReference<ATAMediaVideoProcessor> mVideoProcessor;
    /**
     * Starts in positional mode and changes only through a successful switchARkitTo.
     */
    private VuforiaProcessor.ARRuntimeType mCurrentARType = VuforiaProcessor.ARRuntimeType.kARRuntimePositional;
    /**
     * While false, onDrawFrame returns before begin, so the pose and both flags keep their last
     * values.
     */
    private volatile boolean mIsActive = false;
    /**
     * The GL texture name made in onSurfaceCreated; it stays 0 until a GL surface exists.
     */
    private int mBackgroundTexture = 0;
    /** Set when the camera (re)starts, so the next frame hands the new texture sizes on. */
    private volatile boolean mRenderingPrimitivesChanged = true;

    public VuforiaRuntime(Activity activity, ATAMediaVideoProcessor processor, VuforiaProcessor vuforiaProcessor, int videoMode) {
        mVuforiaProcessor = vuforiaProcessor;
        mVideoProcessor = new WeakReference<>(processor);
        // The session gets this runtime so it can call init and updateRenderingPrimitives back;
        // initAR also receives the activity's requested orientation.
        mSession = new VuforiaSession(activity, this, videoMode);
        mSession.initAR(activity, activity.getRequestedOrientation());
    }

    /**
     * Called by the session once Vuforia and its trackers are up, before the GL view is made.
     */
    public void init() {
        // Resets to an untracked identity pose, so readers see identity rather than a stale pose
        // before the first tracked frame.
        mVuforiaTrackable = false;
        mDepthARAvailable = false;
        mDevicePoseMatrix.setIdentity();
    }

    public void setActive(boolean active) {
        mIsActive = active;
    }

    public void updateRenderingPrimitives() {
        mRenderingPrimitivesChanged = true;
    }

    public VuforiaProcessor.ARRuntimeType getCurrentARType() {
        return mCurrentARType;
    }

    /** -1 not yet known, 0 not supported, 1 supported. */
    public int isSupportDepthAR() {
        return mSession.mSupportDepthAR;
    }

    public void resetTracker() {
        mSession.resetTrackers();
    }

    public boolean isCloudRecoInitSuccess() {
        return mSession.isCloudRecoInitSuccess();
    }

    public boolean VuforiaHasInit() {
        return mSession.mVuforiaInitSuccess;
    }

    public void resumeAR() {
        mSession.resumeAR();
    }

    public void pauseAR() {
        mSession.pauseAR();
        // Cleared at once rather than on the next frame, because a paused session may draw no more
        // frames to clear it.
        mVuforiaTrackable = false;
    }

    /**
     * Positional mode runs the device tracker, cloud object mode the object tracker with cloud
     * recognition; false when the session could not switch.
     */
    public boolean switchARkitTo(VuforiaProcessor.ARRuntimeType type) {
        // Every type except cloud object selects the positional tracker class.
        boolean success = mSession.changeTracker(type == VuforiaProcessor.ARRuntimeType.kARRuntimeCloudObject
                ? mSession.mObjectClassType : mSession.mPositionalClassType);
        if (success) {
            mCurrentARType = type;
        }
        return success;
    }

    public void setEnableCloudSearch(boolean enable) {
        mSession.toggleVisualSearch(enable);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mSession.onSurfaceCreated();
        // A texture can only be made with a current GL context, which is why this happens here on
        // the GL thread. The one texture gets linear filtering both ways and becomes the target
        // Vuforia draws each camera image into.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mBackgroundTexture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBackgroundTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        Renderer.getInstance().setVideoBackgroundTexture(new GLTextureData(mBackgroundTexture));
        // A new texture name means the processor's input surface must be rebuilt on the next
        // frame.
        mRenderingPrimitivesChanged = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSession.onSurfaceChanged(width, height);
        // A new view size also forces the processor's input to be rebuilt with fresh sizes.
        updateRenderingPrimitives();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!mIsActive) {
            return;
        }
        Renderer renderer = Renderer.getInstance();
        // Every path from here reaches renderer.end, because the inactive early return happens
        // before begin.
        State state = renderer.begin();

        ATAMediaVideoProcessor processor = mVideoProcessor.get();
        // With no processor or no new camera image this frame, the video step is skipped, but
        // tracking below still updates.
        if (processor != null && renderer.updateVideoBackgroundTexture()) {
            VideoBackgroundTextureInfo info = renderer.getVideoBackgroundTextureInfo();
            // createInputSurfaceTexture runs only on the first frame after a change; clearing the
            // flag afterwards means later frames only call onRenderFrame.
            if (mRenderingPrimitivesChanged) {
                processor.createInputSurfaceTexture(mBackgroundTexture, info.getTextureSize(),
                        info.getImageSize(), GLES20.GL_TEXTURE_2D, info.getPixelFormat());
                mRenderingPrimitivesChanged = false;
            }
            processor.onRenderFrame(mBackgroundTexture, info.getImageSize(), state.getFrame().getTimeStamp());
        }

        DeviceTrackableResult result = state.getDeviceTrackableResult();
        // Both TRACKED and EXTENDED_TRACKED count as tracked; a missing result or any other status
        // counts as lost.
        boolean tracked = result != null && (result.getStatus() == TrackableResult.STATUS.TRACKED
                || result.getStatus() == TrackableResult.STATUS.EXTENDED_TRACKED);
        if (tracked) {
            // The pose is overwritten only on tracked frames, and Tool converts Vuforia's pose
            // into a GL matrix.
            mDevicePoseMatrix.set(Tool.convertPose2GLMatrix(result.getPose()).getData());
        }
        // All three conditions must hold: for example, a tracked frame in cloud object mode still
        // gives false.
        mDepthARAvailable = tracked && mSession.mSupportPositionalTracker
                && mCurrentARType == VuforiaProcessor.ARRuntimeType.kARRuntimePositional;
        mVuforiaTrackable = tracked;

        renderer.end();
    }
}
