/*
 * Turns AR tracking into a camera pose matrix each frame, and switches to the head tracker's
 * orientation whenever the AR runtime loses tracking. A single lazily created instance owns both
 * sources; init must run before any other call that uses them. lastHeadView is the per-frame entry
 * point: it copies the device pose, removes translation when depth AR is off, and eases over 30
 * frames between rotation-only and positional poses. start and stop pause and resume the runtime
 * and report the change through the listener, which only sees state changes.
 */
package com.quaveren.ata_native.media.vuforia;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.quaveren.ata_native.base.ATAMatrixF4x4;
import com.quaveren.ata_native.base.ATAQuaternion;
import com.quaveren.ata_native.base.ATAVector3;
import com.quaveren.ata_native.base.ATAVector4;
import com.quaveren.ata_native.callback.CallbackManager;
import com.quaveren.ata_native.media.ATAHeadTracker;
import com.quaveren.ata_native.media.ATAMediaVideoProcessor;

public class VuforiaProcessor {
    /**
     * Null until init; most methods dereference it without a check, so they must not run before
     * init.
     */
    private VuforiaRuntime mVuforiaRuntime = null;
    private OnARStateListener mListener;
    private ATAHeadTracker mHeadTracker = null;
    /**
     * Cached copy of the runtime's AR type, refreshed only by lastHeadView, so enableDepthAR
     * checks the type seen on the last frame.
     */
    private ARRuntimeType mCurrentARType = ARRuntimeType.kARRuntimePositional;
    ARRuntimeState mARRuntimeState;
    /**
     * Starts true, so a start() before any stop() does nothing.
     */
    private boolean mHasStarted = true;

    /**
     * Stays null until the first lastHeadView call; this holds the blended pose that callers
     * receive.
     */
    private ATAMatrixF4x4 mCameraTransform;
    private ATAMatrixF4x4 mCameraTransformWithoutAnim;
    /**
     * User switch for depth (positional) AR; depthARAvailable also needs tracking and runtime
     * support.
     */
    private boolean mPositionalARSwitch = true;
    /**
     * Whether the pose last blended towards included translation; a change in it starts a new
     * blend.
     */
    private boolean mPreIsPositionalAR = false;
    private boolean mTrackable = false;
    /**
     * Transition frames left in the current blend: 30 when a blend starts, then down by one each
     * tracked positional frame.
     */
    private int mFrameAmount = 0;

    public String mVuforiaKey;
    public String mAccessKey;
    public String mSecretKey;
    public FrameLayout mDemonParent;
    public View mDemonSurfaceView;

    public interface OnARStateListener {
        void onChange(ARRuntimeState state);
    }

    public enum ARRuntimeState {
        kARRuntimeInit,
        kARRuntimeLimitedExcessiveMotion,
        kARRuntimeLimitedInsufficientFeatures,
        kARRuntimeNormal,
        kARRuntimeNotAvailable,
        kARRuntimeFailed ,
        kARRuntimeInterrupted,
        kARRuntimeInterruptionEnded,
        kARRuntimeNetError,
        kARRuntimeServiceNotAvailable,
        kARRuntimeLimited,

        kDeARRuntimeCloudSerchOn,
        kDeARRuntimeCloudSerchOff;
    }

    public enum ARRuntimeType {
        kARRuntimePositional,
        kARRuntimeCloudObject;
    }

    private static VuforiaProcessor instance = null;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, so later calls skip
     * synchronization.
     */
    public static VuforiaProcessor getInstance() {
        if(instance == null) {
            synchronized (VuforiaProcessor.class) {
                if(instance == null) {
                    instance = new VuforiaProcessor();
                }
            }
        }
        return instance;
    }

    private VuforiaProcessor() {
        mCameraTransformWithoutAnim = new ATAMatrixF4x4();
    }

    public void setListener(OnARStateListener listener) {
        mListener = listener;
    }

    private CallbackManager mInfoCallBack;
    public void setInfoCallBack(CallbackManager listener) {
        mInfoCallBack = listener;
    }

    public void init(Activity activity, ATAMediaVideoProcessor processor, FrameLayout parent, View surfaceView, String[] keys) {
        mDemonParent = parent;
        mDemonSurfaceView = surfaceView;
        // keys must hold at least three entries, in this order.
        mVuforiaKey = keys[0];
        mAccessKey = keys[1];
        mSecretKey = keys[2];
        // getInstance() returns this same singleton, so the runtime reports back to this object.
        mVuforiaRuntime = new VuforiaRuntime(activity, processor, VuforiaProcessor.getInstance(), 0);
        mHeadTracker = new ATAHeadTracker(activity);
        mHeadTracker.startTracking();
        mARRuntimeState = ARRuntimeState.kARRuntimeNotAvailable;
    }

    /**
     * The new state is stored only when it differs and a listener is set; with no listener,
     * getCurrentState keeps the old value.
     */
    public void onStateChanged(ARRuntimeState state) {
        if(mARRuntimeState != state && mListener != null) {
            mARRuntimeState = state;
            mListener.onChange(state);
        }
    }

    public void sendInfoToUI(String key, String values) {
        if(mInfoCallBack!=null) {
            mInfoCallBack.notifyEventNeedHandle(key.getBytes(), values.getBytes());
        }
    }

    public ARRuntimeType getCurrentARType() {
        return mVuforiaRuntime.getCurrentARType();
    }

    public boolean depthARAvailable() {
        return (mVuforiaRuntime!=null && mTrackable && mVuforiaRuntime.mDepthARAvailable && mPositionalARSwitch);
    }

    public int isSupportDepthAR() {
        return mVuforiaRuntime.isSupportDepthAR();
    }

    public boolean trackable() {
        return mTrackable;
    }

    public void resetTracking() {
        mVuforiaRuntime.resetTracker();
    }

    public byte getAnchorAmount() {
        return 0;
    }

    public boolean isCameraStarted() {
        return mHasStarted;
    }

    public boolean isCloudRecoInitSuccess() {
        return mVuforiaRuntime.isCloudRecoInitSuccess();
    }

    /**
     * Acts only after a stop() and once the runtime reports it has initialised; otherwise the call
     * is silently ignored.
     */
    public void start() {
        if(!mHasStarted) {
            if(mVuforiaRuntime.VuforiaHasInit()) {
                onStateChanged(ARRuntimeState.kARRuntimeInterruptionEnded);
                mVuforiaRuntime.resumeAR();
                mHasStarted = true;
            }
        }
    }

    public void stop() {
        if(mHasStarted) {
            if(mVuforiaRuntime.VuforiaHasInit()) {
                onStateChanged(ARRuntimeState.kARRuntimeInterrupted);
                mVuforiaRuntime.pauseAR();
                mHasStarted = false;
                // Clearing this makes the next tracked frame in lastHeadView take the no-blend
                // branch.
                mTrackable = false;
            }
        }
    }

    /**
     * With isCheck set, the switch changes only in positional mode while tracking and with depth
     * support, and false is returned otherwise; without isCheck it is set unconditionally and true
     * is returned.
     */
    public boolean enableDepthAR(boolean enable, boolean isCheck) {
        boolean success = true;
        if(isCheck) {
            if(mCurrentARType == ARRuntimeType.kARRuntimePositional && mTrackable && mVuforiaRuntime.mDepthARAvailable) {
                mPositionalARSwitch = enable;
            }else {
                success = false;
            }
        }else {
            mPositionalARSwitch = enable;
        }
        return success;
    }

    public boolean switchARkitTo(ARRuntimeType type) {
        boolean success = false;
        success = mVuforiaRuntime.switchARkitTo(type);
        return success;
    }

    public void enableAcceleration(boolean enable) {
        mHeadTracker.enableAccelerate(enable);
    }

    /**
     * The returned array belongs to mCameraTransform, so the next call overwrites it.
     */
    public float[] lastHeadView() {
        mCurrentARType = mVuforiaRuntime.getCurrentARType();
        if(mVuforiaRuntime.mVuforiaTrackable) {
            mCameraTransformWithoutAnim.set(mVuforiaRuntime.mDevicePoseMatrix);
            if(mCurrentARType == ARRuntimeType.kARRuntimePositional) {
                if(!depthARAvailable()) {
                    // Clears the translation entries of the pose, so only the rotation remains
                    // while depth AR is unavailable.
                    mCameraTransformWithoutAnim.matrix[12] = 0;
                    mCameraTransformWithoutAnim.matrix[13] = 0;
                    mCameraTransformWithoutAnim.matrix[14] = 0;
                }

                if(mCameraTransform!=null) {
                    // The first tracked frame after a stop or start only records that its pose is
                    // rotation-only; no blend is started because there is no prior tracked pose to
                    // ease from.
                    if(!mTrackable) {
                        mPreIsPositionalAR = false;
                        mTrackable = true;
                    }else if(mPositionalARSwitch) {
                        // A blend starts when depth support appears or disappears while the switch
                        // is on; switching it off starts a blend only if the last pose was
                        // positional.
                        if(mPreIsPositionalAR && !mVuforiaRuntime.mDepthARAvailable) {
                            mFrameAmount = 30;
                            mPreIsPositionalAR = false;
                        }else if(!mPreIsPositionalAR && mVuforiaRuntime.mDepthARAvailable) {
                            mFrameAmount = 30;
                            mPreIsPositionalAR = true;
                        }
                    }else {
                        if(mPreIsPositionalAR) {
                            mFrameAmount = 30;
                            mPreIsPositionalAR = false;
                        }
                    }
                }else {
                    mTrackable = true;
                    // The first tracked positional frame starts without a blend, because there is
                    // no earlier pose to ease from.
                    mCameraTransform = new ATAMatrixF4x4();
                }

                // Blend the camera pose towards the new pose over the remaining transition frames
                if(mFrameAmount>0) {
                    mFrameAmount--;
                    ATAQuaternion rotation = new ATAQuaternion();
                    ATAVector3 position = new ATAVector3();
                    ATAVector3 scale = new ATAVector3();

                    ATAQuaternion camera_rotation = new ATAQuaternion();
                    ATAVector3 camera_position = new ATAVector3();
                    ATAVector3 camera_scale = new ATAVector3();

                    // The target pose comes from the unanimated matrix, and the starting pose from
                    // the last output.
                    mCameraTransformWithoutAnim.decompose(position, rotation, scale);
                    mCameraTransform.decompose(camera_position, camera_rotation, camera_scale);

                    // The weight is ((30 - n) / 30) squared, with n the count after the decrement:
                    // the first frame (n = 29) gives about 0.0011, n = 15 gives 0.25 and the last
                    // (n = 0) gives 1.0, so the blend ends on the target.
                    camera_rotation.slerp(rotation, (float) Math.pow((30 - mFrameAmount) / 30.0f, 2));
                    camera_position.slerp(position, (float) Math.pow((30 - mFrameAmount) / 30.0f, 2));

                    // The blended rotation and position are rebuilt using the target's scale.
                    mCameraTransform.compose(camera_position, camera_rotation, scale);
                }else {
                    mCameraTransform.set(mCameraTransformWithoutAnim);
                }
            }else {
                // Cloud-object mode uses the device pose unchanged, with no blending.
                if(!mTrackable) {
                    mTrackable = true;
                }
                if(mCameraTransform==null) {
                    mCameraTransform = new ATAMatrixF4x4();
                }
                mCameraTransform.set(mCameraTransformWithoutAnim);
            }
        }else {
            if(mCameraTransform==null) {
                mCameraTransform = new ATAMatrixF4x4();
            }

            // Without runtime tracking, the head tracker's orientation is used for both the output
            // and the unanimated matrix.
            mCameraTransform.set(mHeadTracker.lastHeadView());
            mCameraTransformWithoutAnim.set(mCameraTransform);
            // Positional mode still counts as trackable with the head tracker alone, but
            // cloud-object mode does not.
            if(mCurrentARType == ARRuntimeType.kARRuntimePositional) {
                if(!mTrackable) {
                    mTrackable = true;
                }
            }else {
                if(mTrackable) {
                    mTrackable = false;
                }
            }
        }

        return mCameraTransform.matrix;
    }

    public ARRuntimeState getCurrentState() {
        return mARRuntimeState;
    }

    public float[] lastHeadViewWithoutAnim() {
        // This is the target pose before blending; the array is reused on each lastHeadView call.
        return mCameraTransformWithoutAnim.matrix;
    }

    public float[] lastUserAcceleration() {
        return mHeadTracker.lastUserAcceleration().toArray();
    }

    public void enableCloudSearch(boolean enable) {
        mVuforiaRuntime.setEnableCloudSearch(enable);
    }

    public ATAVector3 getMotionDirection() {
        // w = 0 makes the vector a direction, so translation in the matrix does not change it; (0,
        // 0, -1) is the forward axis being transformed.
        ATAVector4 vec = new ATAVector4(0.0f,0.0f,-1.0f,0.0f);
        mHeadTracker.lastHeadView().multiplyVector4fByMatrix(vec);
        return new ATAVector3(vec.x(),vec.y(),vec.z());
    }

    public ATAVector3 getDirection() {
        ATAVector3 value;
        // When tracking, the forward vector comes from the blended pose; before the first
        // lastHeadView call it is a default-constructed vector.
        if(mVuforiaRuntime.mVuforiaTrackable) {
            if(mCameraTransform==null) {
                value = new ATAVector3();
            }else {
                ATAVector4 vec = new ATAVector4(0.0f,0.0f,-1.0f,0.0f);
                mCameraTransform.multiplyVector4fByMatrix(vec);
                value = new ATAVector3(vec.x(),vec.y(),vec.z());
            }
        }else {
            value = getMotionDirection();
        }
        return value;
    }

    public boolean hasAccelerometer() {
        return mHeadTracker.hasAccelerometer();
    }

    public boolean hasOrientation() {
        return mHeadTracker.hasOrientation();
    }
}
