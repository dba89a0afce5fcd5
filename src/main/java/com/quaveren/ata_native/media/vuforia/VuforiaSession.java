/*
 * Runs the Vuforia AR lifecycle for an Android activity as a chain of AsyncTasks. initAR starts
 * SDK init; on success that starts tracker init, then tracker data loading, which registers this
 * object for per-frame updates and calls onInitARDone with null. That call builds the GL view and
 * opens the camera through StartVuforiaTask. A failing step instead passes a VuforiaException to
 * onInitARDone, which reports a failed runtime state to the processor. Background steps and
 * stopAR's teardown hold mLifecycleLock, and the tracker type in mCurrentTrackerType picks which
 * trackers start, stop, load or are polled each frame.
 */
package com.quaveren.ata_native.media.vuforia;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.quaveren.ata_native.ATAJNIInterface;
import com.vuforia.CameraDevice;
import com.vuforia.Device;
import com.vuforia.DeviceTracker;
import com.vuforia.ObjectTracker;
import com.vuforia.PositionalDeviceTracker;
import com.vuforia.Renderer;
import com.vuforia.RotationalDeviceTracker;
import com.vuforia.SmartTerrain;
import com.vuforia.State;
import com.vuforia.TargetFinder;
import com.vuforia.TargetSearchResult;
import com.vuforia.Trackable;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;
import com.vuforia.Type;
import com.vuforia.Vuforia;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being a Vuforia update callback lets LoadTrackerTask register this object, so Vuforia_onUpdate
 * fires each frame; the overridden tracker methods are driven from this class's own tasks.
 */
public class VuforiaSession implements Vuforia.UpdateCallbackInterface, VuforiaControl {



    private static final String LOGTAG = "VuforiaSession";

    // Error codes
    static final int INIT_SUCCESS = 2;
    static final int INIT_ERROR_NO_NETWORK_CONNECTION = -1;
    static final int INIT_ERROR_SERVICE_NOT_AVAILABLE = -2;
    /**
     * Negative results of TargetFinder.updateSearchResults; onVuforiaUpdate turns only the
     * no-network and service-unavailable codes into runtime states and passes over the rest.
     */
    static final int UPDATE_ERROR_AUTHORIZATION_FAILED = -1;
    static final int UPDATE_ERROR_PROJECT_SUSPENDED = -2;
    static final int UPDATE_ERROR_NO_NETWORK_CONNECTION = -3;
    static final int UPDATE_ERROR_SERVICE_NOT_AVAILABLE = -4;
    static final int UPDATE_ERROR_BAD_FRAME_QUALITY = -5;
    static final int UPDATE_ERROR_UPDATE_SDK = -6;
    static final int UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE = -7;
    static final int UPDATE_ERROR_REQUEST_TIMEOUT = -8;
    /**
     * Gives the window for the keep-screen-on flag, the package manager for the gyroscope check,
     * and the context for Vuforia.setInitParameters.
     */
    private Activity mActivity;
    private VuforiaRuntime mRuntime;
    /**
     * Created in initApplicationAR, so it stays null until the first onInitARDone(null); pauseAR
     * and onVuforiaResumed check for that.
     */
    private VuforiaGLView mGlView;

    /**
     * While mInitVuforiaTask is non-null, initAR refuses to start again; stopAR clears it.
     */
    private InitVuforiaTask mInitVuforiaTask;
    private LoadTrackerTask mLoadTrackerTask;
    private InitTrackerTask mInitTrackerTask;
    private ResumeVuforiaTask mResumeVuforiaTask;
    private StartVuforiaTask mStartVuforiaTask;

    /**
     * mVuforiaInitSuccess is set when SDK init reports success, and mTrackerInitSuccess after the
     * camera starts; stopAR clears both under the lock.
     */
    public boolean mVuforiaInitSuccess;
    public boolean mTrackerInitSuccess;
    /**
     * Set to 999 by both constructors, reset() and clear().
     */
    private int mLastErrorCode;

    private boolean mFinishActivityOnError;

    // Indicates whether the cloud reco mode is active
    private boolean mIsCloudReco;

    // Indicates whether the Cloud Reco service has been successfully initialized
    private boolean mCloudRecoInitSuccess;

    // Indicates whether visual search is on
    private boolean mIsVisualSearchOn;

    private boolean mResetTargetFinderTrackables;

    // Indicates whether extended tracking is enabled
    private boolean mExtendedTrackingEnabled;

    // Indicate if the trackers were started correctly
    private boolean mStarted;
    /**
     * True only between a fully successful startCameraAndTrackers and stopCamera; a second camera
     * open while true throws instead of re-opening the device.
     */
    private boolean mCameraRunning;

    /**
     * Set to the positional type inside InitVuforiaTask and switched by changeTracker; the
     * dispatching do* methods call isOfType on it, so they need init to have run first.
     */
    public Type mCurrentTrackerType;

    /**
     * Filled from the SDK's getClassType calls during InitVuforiaTask and null until then; every
     * tracker lookup below goes through these.
     */
    public Type mPositionalClassType;
    public Type mRotationalClassType;
    public Type mObjectClassType;
    public Type mSmartTerrainClassType;

    /**
     * doInitTrackers clears the positional flag and sets mSupportDepthAR to 0; the rotational flag
     * falls to false if rotational init fails.
     */
    public boolean mSupportPositionalTracker = true;
    public boolean mSupportRotationalTracker = true;
    public int mSupportDepthAR = -1;

    // The current main tracker (aka: Positional device tracker, rotation device tracker)
    private Tracker mCurrentMainTracker = null;
    /**
     * Started and stopped with the main tracker only when positional support is on and it is
     * non-null; doDeinitTrackers skips it while null.
     */
    private Tracker mSmartTerrainTracker = null;

    // Camera Resolution
    private int mVideoMode = -1;

    /**
     * Held by every background task and by stopAR's teardown, so Vuforia init, load, start or
     * resume work cannot overlap unloading and deinit.
     */
    private Object mLifecycleLock = new Object();

    // Initialization Flags:
    private int mVuforiaFlags = 0;

    /**
     * Camera index for CameraDevice.init, kept so ResumeVuforiaTask can reopen the same camera;
     * starts at 0.
     */
    private int mCamera = 0;

    /**
     * Leaves mVideoMode at -1, the value startCameraAndTrackers then hands to selectVideoMode.
     */
    public VuforiaSession(Activity activity, VuforiaRuntime runtime){
        mLastErrorCode = 999;
        mFinishActivityOnError = false;
        mVuforiaInitSuccess = false;
        mTrackerInitSuccess = false;

        // Cloud Reco members initialization
        mIsCloudReco = false;
        mCloudRecoInitSuccess = false;
        mIsVisualSearchOn = false;
        mResetTargetFinderTrackables = false;

        mExtendedTrackingEnabled = false;

        mStarted = false;
        mCameraRunning = false;

        mActivity = activity;
        mRuntime = runtime;


    }
    /**
     * Same flag setup as the other constructor, plus the video mode that selectVideoMode receives
     * when the camera starts.
     */
    public VuforiaSession(Activity activity, VuforiaRuntime runtime,int videoMode){
        mLastErrorCode = 999;
        mFinishActivityOnError = false;
        mVuforiaInitSuccess = false;
        mTrackerInitSuccess = false;

        // Cloud Reco members initialization
        mIsCloudReco = false;
        mCloudRecoInitSuccess = false;
        mIsVisualSearchOn = false;
        mResetTargetFinderTrackables = false;

        mExtendedTrackingEnabled = false;

        mStarted = false;
        mCameraRunning = false;



        mActivity = activity;
        mRuntime = runtime;
        mVideoMode = videoMode;

    }

    public boolean isCloudReco(){
        return mIsCloudReco;
    }
    public boolean isCloudRecoInitSuccess(){
        return mCloudRecoInitSuccess;
    }
    public boolean isVisualSearchOn(){
        return mIsVisualSearchOn;
    }

    /**
     * Does nothing before a main tracker exists; a rotational tracker is recentered, any other
     * main tracker is cast to a positional one and reset.
     */
    public void resetTrackers() {
        if (mCurrentMainTracker != null) {
            if (mCurrentMainTracker.isOfType(mRotationalClassType)) {
                RotationalDeviceTracker deviceTracker = (RotationalDeviceTracker)mCurrentMainTracker;
                deviceTracker.recenter();
            } else {
                PositionalDeviceTracker deviceTracker = (PositionalDeviceTracker) mCurrentMainTracker;
                deviceTracker.reset();
            }
        }
    }

    /**
     * Runs from onInitARDone(null): native setup through mRuntime first, then a GL view whose
     * renderer is mRuntime, so frames draw through the runtime.
     */
    private void initApplicationAR() {

        // Do application initialization in native code (e.g. registering callbacks, etc.)
        mRuntime.init();

        // Create OpenGL ES view:
        int depthSize = 16;
        int stencilSize = 0;
        // The surface is made translucent only when Vuforia requires an alpha channel; depth is 16
        // bits with no stencil.
        boolean translucent = Vuforia.requiresAlpha();

        mGlView = new VuforiaGLView(mActivity);
        mGlView.init(translucent, depthSize, stencilSize);


        mGlView.setRenderer(mRuntime);
        // Keeping the EGL context across pause lets GL resources survive pauseAR without being
        // rebuilt.
        mGlView.setPreserveEGLContextOnPause(true);
    }


    /**
     * 重置状态标志
     */
    private void reset() {

        // Unlike clear(), this also drops mCloudRecoInitSuccess and the started and camera flags,
        // after which isARRunning reports false and changeTracker refuses to switch.
        mLastErrorCode = 999;
        mFinishActivityOnError = false;

        mCloudRecoInitSuccess = false;

        // Reset member variables related to cloud reco functionality
        mIsVisualSearchOn = false;
        mResetTargetFinderTrackables = false;

        mStarted = false;
        mCameraRunning = false;
    }

    // Reset some flags and error codes
    private void clear()
    {
        // Clear initialization error flags
        mLastErrorCode = 999;

        // Reset cloud reco members
        mResetTargetFinderTrackables = false;
        // clear() leaves the started, camera and cloud-init flags alone, since changeTracker calls
        // it while AR keeps running.
        mIsVisualSearchOn = false;
    }
    /**
     * A null argument means the init chain reached the end of LoadTrackerTask; any non-null one
     * comes from a failed step and only logs and reports failure, without building a view.
     */
    @Override
    public void onInitARDone(VuforiaException e) {
        if (e == null) {
            initApplicationAR();
            // The runtime is activated before the view is attached and before startAR runs below.
            mRuntime.setActive(true);

            // Now add the GL surface view. It is important
            // that the OpenGL ES surface view gets added
            // BEFORE the camera is started and video
            // background is configured.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mGlView.setBackgroundColor(Color.TRANSPARENT);
            int currentVersion = Build.VERSION.SDK_INT;
            // Up to Android 7.1 the GL view is inserted at index 0, behind the parent's existing
            // children; later versions rebuild the parent with the GL view first and
            // mDemonSurfaceView added after it, on top.
            if(currentVersion <= Build.VERSION_CODES.N_MR1){
                mRuntime.mVuforiaProcessor.mDemonParent.addView(mGlView,0,layoutParams);
            } else{
                // Removing every child first means no older GL or surface view remains in the
                // parent when the two are added again.
                mRuntime.mVuforiaProcessor.mDemonParent.removeAllViewsInLayout();
                mRuntime.mVuforiaProcessor.mDemonParent.addView(mGlView,layoutParams);
                mRuntime.mVuforiaProcessor.mDemonParent.addView(mRuntime.mVuforiaProcessor.mDemonSurfaceView,layoutParams);
            }

            // Start the camera: this will start the trackers, etc, as well (look
            // in onVuforiaStarted for details)
            startAR(mCamera);

        } else {
            // The GL view and camera are left untouched here; only the processor learns of the
            // failure through the kARRuntimeFailed state.
            Log.e(LOGTAG, e.getString());
            statusChanged(VuforiaProcessor.ARRuntimeState.kARRuntimeFailed);
        }
    }

    /**
     * Runs in InitTrackerTask under the lifecycle lock; it creates the object tracker and, when
     * possible, a rotational tracker that becomes mCurrentMainTracker.
     */
    @Override
    public boolean doInitTrackers() {
        // Initialize the trackers:
        TrackerManager tManager = TrackerManager.getInstance();
        // mSupportPositionalTracker is cleared just before the test below, so the rotational
        // branch depends only on mSupportRotationalTracker.
        mSupportDepthAR = 0;
        mSupportPositionalTracker = false;
        boolean result = true;
        // The processor is told that init is under way before any tracker is created.
        statusChanged(VuforiaProcessor.ARRuntimeState.kARRuntimeInit);
        ObjectTracker oTracker = (ObjectTracker) tManager
                .initTracker(mObjectClassType);
        // A missing object tracker makes the result false but does not stop the rotational
        // attempt.
        if (oTracker == null) {
            Log.e(LOGTAG, "Failed to initialize ObjectTracker.");
            result = false;
        }
        if (mSupportRotationalTracker && !mSupportPositionalTracker) {
            // Without a gyroscope no rotational tracker is requested, and deviceTracker stays
            // null, which counts as failure.
            boolean hasGyro = mActivity.getPackageManager().hasSystemFeature(
                    "android.hardware.sensor.gyroscope");
            DeviceTracker deviceTracker = null;
            if (hasGyro) {
                deviceTracker = (DeviceTracker) tManager
                        .initTracker(mRotationalClassType);
            }
            if (deviceTracker == null) {
                mSupportRotationalTracker = false;
                Log.e(LOGTAG, "Failed to init rotational tracker.");
                result = false;
            } else {
                // This is the only place shown that sets mCurrentMainTracker, which
                // doStartMainTracker and resetTrackers use.
                mCurrentMainTracker = deviceTracker;
            }
        }
        return result;
    }

    /**
     * 开始扩展跟踪
     * @return
     */
    public boolean doStartExtendTracker() {
        // The result only tells whether a positional tracker exists; a false return from start()
        // just skips the success log.
        TrackerManager tManager = TrackerManager.getInstance();
        PositionalDeviceTracker positionalDeviceTracker = (PositionalDeviceTracker) tManager
                .getTracker(mPositionalClassType);
        boolean result = true;
        if (positionalDeviceTracker != null) {

            if (positionalDeviceTracker.start()) {
                Log.e(LOGTAG, "Successfully started device tracker");
            }
        } else {
            Log.e(LOGTAG, "Failed to start device tracker");
            result = false;
        }
        return result;
    }

    /**
     * 开始主跟踪
     *
     * @return
     */
    public boolean doStartMainTracker() {
        boolean result;

        // The && evaluates left to right, so start() is called only on a non-null main tracker,
        // and a failed start returns false without touching the smart terrain tracker.
        if ((mCurrentMainTracker != null) && (mCurrentMainTracker.start())) {

            if (mSupportPositionalTracker && (mSmartTerrainTracker != null)) {
                if (mSmartTerrainTracker.start()) {
                    Log.e(LOGTAG, "Successfully started smartTerrain tracker");
                } else {
                    Log.e(LOGTAG, "Failed to start smartTerrain tracker");
                }
            }
            Log.e(LOGTAG, "Successfully started main tracker");
            result = true;
        } else{
            Log.e(LOGTAG, "Failed to start main tracker");
            result = false;
        }
        return result;
    }

    /**
     * 开始对象跟踪
     *
     * @return
     */
    public boolean doStartObjectTracker() {
        // Returns true whenever the object tracker exists, whatever start() returns; the target
        // finder work below never changes the result.
        boolean result = true;
        TrackerManager tManager = TrackerManager.getInstance();
        ObjectTracker _objectTracker = (ObjectTracker) tManager
                .getTracker(mObjectClassType);
        if (_objectTracker != null) {
            _objectTracker.start();
            Log.e(LOGTAG, "Successfully started object tracker");
            TargetFinder curTargetFinder = _objectTracker.getTargetFinder();
            if (curTargetFinder != null) {
                // State 0 starts the finder's init with the processor's access and secret keys,
                // state 2 starts recognition at once, and other states are left for
                // onVuforiaUpdate to poll.
                int initResultCode = curTargetFinder.getInitState();
                if (initResultCode == 0) {
                    if (!curTargetFinder.startInit(
                            mRuntime.mVuforiaProcessor.mAccessKey,
                            mRuntime.mVuforiaProcessor.mSecretKey)) {
                        Log.e(LOGTAG, "Failed to startInit Target finder.");
                    }
                } else if (initResultCode == 2) {
                    // mIsVisualSearchOn takes the return of startRecognition, so it stays false if
                    // recognition did not start.
                    mIsVisualSearchOn = curTargetFinder.startRecognition();
                    mCloudRecoInitSuccess = true;
                }
            }
        } else {
            Log.e(LOGTAG, "Failed to start object tracker");
            result = false;
        }
        return result;
    }


    @Override
    public boolean doStartTrackers() {

        // The positional type starts only the main tracker; every other type starts the optional
        // extended tracker and then the object tracker, whose result alone is returned.
        boolean result;
        if (mCurrentTrackerType.isOfType(mPositionalClassType)) {
            result = doStartMainTracker();
        } else {
            if (mExtendedTrackingEnabled) {
                doStartExtendTracker();
            }
            result = doStartObjectTracker();
        }
        return result;
    }


    /**
     * 加载target finder
     * @return
     */
    public boolean doLoadTargetFinder() {
        // Returns false outside cloud reco mode, when no object tracker exists, or when the finder
        // is missing or its init fails to start; only a started init gives true.
        boolean result = false;
        if (mIsCloudReco) {
            TrackerManager tManager = TrackerManager.getInstance();
            ObjectTracker _objectTracker = (ObjectTracker) tManager.getTracker(ObjectTracker
                    .getClassType());
            if (_objectTracker != null) {
                TargetFinder targetFinder = _objectTracker.getTargetFinder();
                if (targetFinder == null) {
                    Log.e(LOGTAG, "Failed to get Target finder.");
                } else {
                    // The keys come from the processor; init continues asynchronously and
                    // onVuforiaUpdate or doStartObjectTracker picks up its state later.
                    if (!targetFinder.startInit(mRuntime.mVuforiaProcessor.mAccessKey,mRuntime.mVuforiaProcessor.mSecretKey)) {
                        Log.e(LOGTAG, "Failed to startInit Target finder.");

                    } else {
                        result = true;
                    }
                }
            }
        }
        return result;
    }


    @Override
    public boolean doLoadTrackersData() {
        // With the default positional type this returns true without touching the finder, so
        // LoadTrackerTask succeeds on the first run.
        boolean result;
        if (mCurrentTrackerType.isOfType(mObjectClassType)) {
            result = doLoadTargetFinder();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 重置目标查找器
     * @return
     */
    public boolean deactiveTargetFinder() {
        // Stops the finder and clears its trackables but keeps it initialised; true once an object
        // tracker exists, even without a finder.
        boolean result = false;
        if (mIsCloudReco) {
            TrackerManager tManager = TrackerManager.getInstance();
            ObjectTracker _objectTracker = (ObjectTracker) tManager.getTracker(mObjectClassType);
            if (_objectTracker != null) {
                TargetFinder targetFinder = _objectTracker.getTargetFinder();
                if (targetFinder != null) {
                    targetFinder.stop();
                    targetFinder.clearTrackables();
                    Log.e(LOGTAG, "Stop finder success");
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * 销毁目标查找器
     * @return
     */
    public boolean unloadTargetFinder() {
        // Deinits the finder entirely, unlike deactiveTargetFinder; true once an object tracker
        // exists, even without a finder.
        boolean result = false;
        if (mIsCloudReco) {
            TrackerManager tManager = TrackerManager.getInstance();
            ObjectTracker _objectTracker = (ObjectTracker) tManager.getTracker(mObjectClassType);
            if (_objectTracker != null) {
                TargetFinder targetFinder = _objectTracker.getTargetFinder();
                if (targetFinder != null) {
                    targetFinder.deinit();
                    Log.e(LOGTAG, "Deinit finder success");
                }
                result = true;
            }
        }
        return result;
    }
    @Override
    public boolean doUnloadTrackersData() {
        // Called by stopAR under the lock; only the object tracker type has data to unload, and
        // other types report success.
        boolean result;
        if (mCurrentTrackerType.isOfType(mObjectClassType)) {
            result = unloadTargetFinder();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 停止扩展跟踪
     * @return
     */
    public boolean doStopExtendTracker() {

        // Mirrors doStartExtendTracker: false only when no positional tracker exists.
        TrackerManager trackerManager = TrackerManager.getInstance();
        PositionalDeviceTracker positionalDeviceTracker = (PositionalDeviceTracker) trackerManager
                .getTracker(mPositionalClassType);
        boolean result = true;
        if (positionalDeviceTracker != null) {

            positionalDeviceTracker.stop();
            Log.e(LOGTAG, "Successfully stoped device tracker");

        } else {
            Log.e(LOGTAG, "Failed to stop device tracker");
            result = false;
        }
        return result;

    }


    /**
     * 停止主跟踪
     * @return
     */
    public boolean doStopMainTracker() {
        // Returns false only when there is no main tracker; the smart terrain tracker is stopped
        // with it under the same condition used when starting.
        boolean result;
        if (mCurrentMainTracker != null) {
            mCurrentMainTracker.stop();
            Log.e(LOGTAG, "Successfully to stop main tracker");
            if (mSupportPositionalTracker && (mSmartTerrainTracker != null)) {
                mSmartTerrainTracker.stop();
                Log.e(LOGTAG, "Successfully to stop smartTerrain tracker");
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 停止对象跟踪
     * @return
     */
    public boolean doStopObjectTracker() {

        // The object tracker is stopped first; in cloud mode the finder is then stopped and its
        // enabled trackables dropped.
        boolean result = true;
        TrackerManager trackerManager = TrackerManager.getInstance();
        ObjectTracker objectTracker = (ObjectTracker) trackerManager
                .getTracker(mObjectClassType);
        if (objectTracker != null) {
            objectTracker.stop();
            Log.e(LOGTAG, "Successfully stoped object tracker");

            if (mIsCloudReco) {
                TargetFinder targetFinder = objectTracker.getTargetFinder();
                if (targetFinder != null) {
                    // Search counts as still on only if the finder refuses to stop.
                    mIsVisualSearchOn = targetFinder.stop() ? false : true;

                    // Removes the trackables that onVuforiaUpdate enabled from search results.
                    targetFinder.clearTrackables();
                    Log.e(LOGTAG, "Successfully stoped targetFinder");
                }
            }
        } else {
            Log.e(LOGTAG, "Failed to stop object tracker");
            result = false;
        }
        return result;
    }

    @Override
    public boolean doStopTrackers() {
        // A tracker type that is neither positional nor object stops nothing and returns false.
        boolean result = false;
        if (mCurrentTrackerType.isOfType(mPositionalClassType)) {
            result = doStopMainTracker();
        } else if (mCurrentTrackerType.isOfType(mObjectClassType)) {
            if (mExtendedTrackingEnabled) {
                doStopExtendTracker();
            }
            result = doStopObjectTracker();
        }
        return result;
    }

    @Override
    public boolean doDeinitTrackers() {
        // Each deinit is tried whatever happened before it, so one failure cannot leave later
        // trackers alive; any failure makes the result false.
        TrackerManager tManager = TrackerManager.getInstance();
        boolean result = true;

        //Destroy object tracker
        if (!tManager.deinitTracker(mObjectClassType)) {
            Log.e(LOGTAG, "Failed to deinit object tracker");
            result = false;
        }

        //Destroy positional device tracker
        if (!tManager.deinitTracker(mPositionalClassType)) {
            Log.e(LOGTAG, "Failed to deinit positional tracker");
            result = false;
        }

        //Destroy rotational device tracker
        if (!tManager.deinitTracker(mRotationalClassType)) {
            Log.e(LOGTAG, "Failed to deinit rotational tracker");
            result = false;
        }

        // The smart terrain type is deinited only when a tracker of that kind is held.
        if ((mSmartTerrainTracker != null)
                && (!tManager.deinitTracker(mSmartTerrainClassType))) {
            Log.e(LOGTAG, "Failed to deinit SmartTerrain tracker");
            result = false;
        }
        return result;
    }

    /**
     * Called every frame through Vuforia_onUpdate; it acts only in object mode with cloud reco on,
     * polling the finder's init and then its search results.
     */
    @Override
    public void onVuforiaUpdate(State state) {
        // Get the tracker manager:

        if (mCurrentTrackerType.isOfType(mObjectClassType) && mIsCloudReco) {
            // The tracker and finder are looked up again on every frame rather than cached.
            TrackerManager trackerManager = TrackerManager.getInstance();
            ObjectTracker objectTracker = (ObjectTracker) trackerManager
                    .getTracker(mObjectClassType);
            if (objectTracker != null) {
                TargetFinder targetFinder = objectTracker.getTargetFinder();
                if (targetFinder != null) {
                    // Until the finder reports init done, a frame either waits or completes init
                    // and returns; search results are read on the following frames.
                    if (!mCloudRecoInitSuccess) {
                        int initStateCode = targetFinder.getInitState();
                        // State 1 returns and waits for the next frame, state 2 marks success and
                        // starts recognition, and any other state falls through to the search
                        // update below.
                        if (initStateCode == 1) {
                            Log.e(LOGTAG, "VuforiaSession: Finder initializing.");
                            return;
                        } else if (initStateCode == 2) {
                            mCloudRecoInitSuccess = true;
                            mIsVisualSearchOn = targetFinder.startRecognition();
                            Log.e(LOGTAG, "VuforiaSession: Target finder initialized");
                            return;
                        }
                    }
                    // Negative values are error codes matching the UPDATE_ERROR constants; 2 is
                    // the value that leads to reading results.
                    int searchResultCode = targetFinder.updateSearchResults();
                    if (searchResultCode < 0) {
                        if (searchResultCode == UPDATE_ERROR_NO_NETWORK_CONNECTION) {
                            statusChanged(VuforiaProcessor.ARRuntimeState.kARRuntimeNetError);
                        } else if (searchResultCode == UPDATE_ERROR_SERVICE_NOT_AVAILABLE) {
                            statusChanged(VuforiaProcessor.ARRuntimeState.kARRuntimeServiceNotAvailable);
                        }
                    } else if (searchResultCode == 2) {
                        int resultCount = targetFinder.getResultCount();
                        if (resultCount > 0) {
                            TargetSearchResult result = targetFinder.getResult(0);
                            if (result.getTrackingRating() > 0) {
                                Trackable newTrackable = targetFinder.enableTracking(result);
                                if (newTrackable != null) { // 创建trackable成功
                                    // target_id, target_name, target_size and metadata are put
                                    // into the JSON; a JSONException is only printed, so a partly
                                    // filled object is still sent to native scenes as "base_x" and
                                    // to the UI as "base_v".
                                    JSONObject parameters = new JSONObject();
                                    try {
                                        parameters.put("target_id",result.getUniqueTargetId());
                                        parameters.put("target_name",result.getTargetName());
                                        parameters.put("target_size",result.getTargetSize());
                                        parameters.put("metadata",result.getMetaData());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    /* 通知场景处理 | notifying scenes to do business. */
                                    ATAJNIInterface.shared().nNotifyEventNeedSceneHandle("base_x", parameters.toString());
                                    mRuntime.mVuforiaProcessor.sendInfoToUI("base_v",parameters.toString());
                                    Log.e(LOGTAG,"onVuforiaUpdate: Successfully created new trackable" + result.getTargetName()
                                                    + "with rating" + (int) result.getTrackingRating() + ".");
                                    // Extended tracking is started per newly enabled cloud
                                    // trackable only when the session flag is on.
                                    if (mExtendedTrackingEnabled) {
                                        newTrackable.startExtendedTracking();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Runs in StartVuforiaTask.onPostExecute even when starting failed, before that failure is
     * reported.
     */
    @Override
    public void onVuforiaStarted() {
        mRuntime.updateRenderingPrimitives();

        // Focus modes are tried from continuous auto to trigger auto to normal, each only if the
        // one before was refused; the last result is not checked.
        if (!CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO)) {
            if (!CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_TRIGGERAUTO)) {
                CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_NORMAL);
            }
        }
        mTrackerInitSuccess = true;

    }
    /**
     * Resumes the GL view after ResumeVuforiaTask reopens the camera; before a view exists it does
     * nothing.
     */
    @Override
    public void onVuforiaResumed() {
        if (mGlView != null) {
            mGlView.onResume();
        }

    }

    public void initAR(Activity activity, int screenOrientation){
        VuforiaException vuforiaException = null;

        // Keeps the display awake for the lifetime of this activity window.
        mActivity
                .getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // OpenGL ES 2.0 is requested from Vuforia by this flag, which InitVuforiaTask passes to
        // setInitParameters.
        mVuforiaFlags = Vuforia.GL_20;

        // A second call while a task handle remains reports error 1 through onInitARDone instead
        // of starting again.
        if(mInitVuforiaTask != null){
            String logMessage = "Cannot initialize SDK twice";
            vuforiaException = new VuforiaException(1,logMessage);
            Log.e(LOGTAG,logMessage);
        }
        if(vuforiaException == null){
            try {
                mInitVuforiaTask = new InitVuforiaTask();
                // The SDK init loop runs on a background thread; everything after it continues
                // from that task's onPostExecute.
                mInitVuforiaTask.execute();
            }catch (Exception e){
                String logMessage = "Initializing Vuforia SDK failed";
                vuforiaException = new VuforiaException(0,logMessage);
                Log.e(LOGTAG,logMessage);
            }
        }
        // Failure here is reported at once on the caller's thread through onInitARDone.
        if(vuforiaException != null){
            onInitARDone(vuforiaException);
        }

    }

    /**
     * 启动Camera,跟踪器等
     * @param camera
     * @throws VuforiaException
     */
    private void startCameraAndTrackers(int camera)throws VuforiaException{
        // Runs in StartVuforiaTask's background thread under the lifecycle lock; every camera
        // failure throws code 6 and leaves mCameraRunning false.
        String error;
        if(mCameraRunning){
            error = "Camera already running, unable to open again";
            Log.e(LOGTAG,error);
            throw new VuforiaException(6,error);
        }

        // Stored before the open, so a later resume retries the same camera even when this open
        // fails.
        mCamera = camera;
        if(!CameraDevice.getInstance().init(camera)){
            error = "Unable to open camera device: " + camera;
            Log.e(LOGTAG,error);
            throw new VuforiaException(6,error);
        }

        // The default -1 from the first constructor is passed through unchanged.
        if(!CameraDevice.getInstance().selectVideoMode(mVideoMode)){
            error = "Unable to set video mode";
            Log.e(LOGTAG,error);
            throw new VuforiaException(6,error);
        }
        if(!CameraDevice.getInstance().start()){
            error = "Unable to start camera device: " + camera;
            Log.e(LOGTAG,error);
            throw new VuforiaException(6,error);
        }
        //开启跟踪
        doStartTrackers();

        // 设置刷新率
        if(Renderer.getInstance().setTargetFps(30)){
            // A refused frame rate is only logged; start continues.
            Log.e(LOGTAG,"startCameraAndTrackers: set target fps 30");
        } else{
            Log.e(LOGTAG,"startCameraAndTrackers: set target fps failed");
        }

        // Set only after init, video mode and start all succeeded; the result of doStartTrackers
        // is not checked.
        mCameraRunning  = true;
        mTrackerInitSuccess = true;

    }

    /**
     * 开启相机和tracker
     * @param camera
     */
    public void startAR(int camera){
        // The index is recorded before the task starts so the background step opens this camera.
        mCamera = camera;

        VuforiaException vuforiaException = null;

        try {
            mStartVuforiaTask = new StartVuforiaTask();
            mStartVuforiaTask.execute();
        } catch (Exception e){
            String logMessage = "Starting Vuforia failed";
            vuforiaException = new VuforiaException(6,logMessage);
            Log.e(LOGTAG,logMessage);
        }
        // Only an exception from creating or executing the task is reported here; camera errors
        // come back through StartVuforiaTask.
        if(vuforiaException != null){
            onInitARDone(vuforiaException);
        }


    }

    /**
     * 停止AR
     * @throws VuforiaException
     */
    public void stopAR()throws VuforiaException{
        // Cancel potentially running tasks
        if(mInitVuforiaTask != null && mInitVuforiaTask.getStatus() != InitVuforiaTask.Status.FINISHED){
            // Pending init and load tasks are cancelled so they do not move on to the next step
            // after teardown.
            mInitVuforiaTask.cancel(true);
            mInitVuforiaTask = null;
        }

        if(mLoadTrackerTask != null && mLoadTrackerTask.getStatus() != LoadTrackerTask.Status.FINISHED){
            mLoadTrackerTask.cancel(true);
            mLoadTrackerTask = null;
        }

        // Both handles are cleared even when the tasks had finished, which lets initAR run again
        // later.
        mInitVuforiaTask = null;
        mLoadTrackerTask = null;

        // With mStarted false, ResumeVuforiaTask will not reopen the camera and pauseAR will not
        // stop it.
        mStarted = false;

        // Trackers and camera stop before the data unload, tracker deinit and SDK deinit below.
        stopCamera();

        //确保当前没有线程在访问vuforia的数据结构
        synchronized (mLifecycleLock){
            // Under the lock no background task is using Vuforia while trackers are unloaded and
            // deinited.
            mTrackerInitSuccess = false;
            mVuforiaInitSuccess = false;
            boolean unloadTrackerResult;
            unloadTrackerResult = doUnloadTrackersData();
            boolean deinitTrackerResult;
            deinitTrackerResult = doDeinitTrackers();

            // The SDK is deinited before any throw, so teardown completes even when a step failed;
            // if both steps failed, code 4 is the one thrown.
            Vuforia.deinit();
            if(!unloadTrackerResult){
                throw new VuforiaException(4, "Failed to unload trackers' data");
            }

            if (!deinitTrackerResult)
            {
                throw new VuforiaException(5,"Failed to deinitialize trackers");

            }
        }
    }

    /**
     * 重新开启Vuforia
     */
    public void resumeAR(){
        // A new resume task starts only when none exists or the last one finished, so overlapping
        // resume calls are dropped.
        if(mResumeVuforiaTask == null ||(mResumeVuforiaTask !=null && mResumeVuforiaTask.getStatus() == ResumeVuforiaTask.Status.FINISHED)){

            VuforiaException vuforiaException= null;
            try {
                mResumeVuforiaTask = new ResumeVuforiaTask();
                mResumeVuforiaTask.execute();
            } catch (Exception e){
                String logMessage = "Resuming Vuforia failed";
                vuforiaException = new VuforiaException(0,logMessage);
                Log.e(LOGTAG,logMessage);
            }
            if(vuforiaException != null){
                onInitARDone(vuforiaException);
            }

        }
    }

    public void pauseAR() {
        // The camera is stopped only after the init chain finished; Vuforia and the GL view are
        // paused in every case.
        if (mStarted) {
            stopCamera();
        }

        Vuforia.onPause();
        if (mGlView != null) {
            mGlView.onPause();
        }

    }

    /**
     * Vuforia 更新回调
     *
     * @param state
     */
    @Override
    public void Vuforia_onUpdate(State state) {
        // Each frame callback from Vuforia is handed to onVuforiaUpdate.
        onVuforiaUpdate(state);
    }

    /**
     * 通知 Vuforia 设备配置已改变
     */
    public void onConfigurationChanged()
    {
        // Tells Vuforia the device configuration changed so it can read it again.
        Device.getInstance().setConfigurationChanged();
    }

    /**
     * Passes the new surface size to Vuforia.
     */
    public void onSurfaceChanged(int width,int height){
        Vuforia.onSurfaceChanged(width,height);
    }

    public void onSurfaceCreated(){
        Vuforia.onSurfaceCreated();
    }

    /**
     * Turns the negative progress value left by a failed Vuforia.init into a message; -5 and -7
     * share one text, and any unlisted code gets the generic one.
     */
    private String getInitializationErrorString(int code)
    {
        String result;
        if (code == -2)
            result = "Failed to initialize Vuforia. This device is not supported.";
        else if (code == -3)
            result = "Failed to initialize Vuforia. Camera not accessible";
        else if (code == -4)
            result = "Vuforia App key is missing. Please get a valid key, by logging into your account at developer.vuforia.com and creating a new project.";
        else if (code == -5)
            result = "Invalid Key used. Please make sure you are using a valid Vuforia App Key.";
        else if (code == -7)
            result = "Invalid Key used. Please make sure you are using a valid Vuforia App Key.";
        else if (code == -6)
            result = "No network available. Please make sure you are connected to the Internet.";
        else if (code == -8)
            result = "This app license key has been canceled and may no longer be used. Please get a new license key.";
        else if (code == -9)
            result = "Vuforia App key is not valid for this product. Please get a valid key, by logging into your account at developer.vuforia.com and choosing the right product type during project creation.";
        else
            result = "Failed to initialize Vuforia.";
        return result;
    }

    /**
     * Trackers stop while the camera still runs, then the camera is stopped and deinited; while
     * mCameraRunning is false the call does nothing.
     */
    public void stopCamera() {
        if (mCameraRunning)
        {
            doStopTrackers();
            mCameraRunning = false;
            CameraDevice.getInstance().stop();
            CameraDevice.getInstance().deinit();
        }
    }

    /**
     * Sets the flag and state by the requested value without checking what startRecognition or
     * stop return; without a tracker or finder nothing changes.
     */
    public void toggleVisualSearch(boolean enable) {
        TrackerManager tManager = TrackerManager.getInstance();
        ObjectTracker _objectTracker = (ObjectTracker) tManager.getTracker(mObjectClassType);
        if (_objectTracker != null) {
            TargetFinder targetFinder = _objectTracker.getTargetFinder();
            if (targetFinder != null) {
                if (enable) {
                    mIsVisualSearchOn = true;
                    targetFinder.startRecognition();
                    statusChanged(VuforiaProcessor.ARRuntimeState.kDeARRuntimeCloudSerchOn);
                } else {
                    mIsVisualSearchOn = false;
                    targetFinder.stop();
                    statusChanged(VuforiaProcessor.ARRuntimeState.kDeARRuntimeCloudSerchOff);
                }
            }
        }
    }

    /**
     * True only after LoadTrackerTask succeeded and until stopAR or reset clears mStarted.
     */
    private boolean isARRunning()
    {
        return mStarted;
    }

    public int getVideoMode()
    {
        return mVideoMode;
    }
    /**
     * Every runtime state reaches the processor through this one call.
     */
    private void statusChanged(VuforiaProcessor.ARRuntimeState state){

        mRuntime.mVuforiaProcessor.onStateChanged(state);

    }

    /**
     * Switches only while the chain has completed and the camera runs, and only to a different
     * type; returns true when the switch happened.
     */
    public boolean changeTracker(Type type){
        boolean changeResult = false;

        // The stop below dispatches on the old type and the start on the new one, so the
        // assignment must stay between them.
        if(isARRunning() && mCameraRunning){
            if(!type.isOfType(mCurrentTrackerType)){
                // Clear error flags
                clear();
                // The branches differ only in the cloud reco flag, which the object type turns on
                // and any other type turns off.
                if(type.isOfType(mObjectClassType)){
                    doStopTrackers();
                    mCurrentTrackerType = type;
                    mIsCloudReco = true;
                    doStartTrackers();
                }else {
                    doStopTrackers();
                    mCurrentTrackerType = type;
                    mIsCloudReco = false;
                    doStartTrackers();
                }
                changeResult = true;
            }
        }
        return changeResult;
    }



    /**
     * Opens the camera and starts trackers off the main thread; failure is carried in
     * vuforiaException, not in the result.
     */
    private class StartVuforiaTask extends AsyncTask<Void,Void,Boolean>{

        VuforiaException vuforiaException = null;
        @Override
        protected Boolean doInBackground(Void... voids) {
            synchronized (mLifecycleLock){
                try {
                    startCameraAndTrackers(mCamera);
                } catch (VuforiaException e) {
                    Log.e(LOGTAG, "StartVuforiaTask.doInBackground: Could not start AR with exception: " + e);
                    vuforiaException = e;
                }
            }
            // True is returned even when startCameraAndTrackers threw, so the log says successful
            // either way.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.e(LOGTAG, "StartVuforiaTask.onPostExecute: execution " + (result ? "successful" : "failed"));
            // Focus setup and the tracker-init flag are applied before any start error is
            // reported.
            onVuforiaStarted();

            if(vuforiaException != null){
                onInitARDone(vuforiaException);
            }
        }
    }

    /**
     * Second link in the init chain: creates trackers under the lock, then starts LoadTrackerTask.
     */
    private class InitTrackerTask extends AsyncTask<Void,Integer,Boolean>{

        @Override
        protected Boolean doInBackground(Void... voids) {
            synchronized (mLifecycleLock){
                // The result of doInitTrackers is discarded, so the task reports true once the
                // background step has run.
                doInitTrackers();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            VuforiaException vuforiaException = null;
            Log.e(LOGTAG, "InitTrackerTask.onPostExecute: execution " + (result ? "successful" : "failed"));
            if(result){
                try {
                    // Loading is queued only from here, so tracker data loads after the trackers
                    // exist.
                    mLoadTrackerTask = new LoadTrackerTask();
                    mLoadTrackerTask.execute();
                } catch (Exception e) {
                    String logMessage = "Failed to load tracker data.";
                    Log.e(LOGTAG, logMessage);
                    vuforiaException = new VuforiaException(3, logMessage);

                }
            } else {
                String logMessage = "Failed to load tracker data.";
                Log.e(LOGTAG, logMessage);
                vuforiaException = new VuforiaException(2, logMessage);
            }
            if (vuforiaException != null)
                onInitARDone(vuforiaException);

        }
    }

    /**
     * First link in the init chain; it loops on the SDK's init, which returns progress up to 100
     * or a negative error.
     */
    private class InitVuforiaTask extends AsyncTask<Void,Integer,Boolean> {
        private int mProgressValue = -1;
        @Override
        protected Boolean doInBackground(Void... voids) {
            synchronized (mLifecycleLock){
                // Init parameters are set once per task, using the key the processor holds.
                Vuforia.setInitParameters(mActivity, mVuforiaFlags, mRuntime.mVuforiaProcessor.mVuforiaKey);
                // The loop runs until progress reaches 100, an error value appears, or the task is
                // cancelled; the tracker class types are read again on each pass.
                do {
                    // Vuforia.init()进行初始化
                    mProgressValue = Vuforia.init();
                    // Call publishProgress to trigger onProgressUpdate()
                    publishProgress(mProgressValue);
                    mPositionalClassType = PositionalDeviceTracker.getClassType();
                    mRotationalClassType = RotationalDeviceTracker.getClassType();
                    mObjectClassType = ObjectTracker.getClassType();
                    mSmartTerrainClassType = SmartTerrain.getClassType();
                    // Until changeTracker runs, the start, stop and load steps take the positional
                    // path.
                    mCurrentTrackerType = mPositionalClassType; /* default mode */
                } while (!isCancelled() && mProgressValue >= 0
                        && mProgressValue < 100);

                // Success means a positive final value, e.g. 100; a final -3 gives false and the
                // camera-not-accessible message.
                return (mProgressValue > 0);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
        @Override
        protected void onPostExecute(Boolean initSuccess) {
            Log.e(LOGTAG, "InitVuforiaTask.onPostExecute: execution " + (initSuccess ? "successful" : "failed"));

            VuforiaException vuforiaException = null;

            // Success records mVuforiaInitSuccess and queues tracker init; otherwise the error is
            // reported through onInitARDone.
            if (initSuccess) {
                mVuforiaInitSuccess = true;
                try
                {
                    mInitTrackerTask = new InitTrackerTask();
                    mInitTrackerTask.execute();
                } catch (Exception e){
                    String logMessage = "Failed to initialize tracker.";
                    vuforiaException = new VuforiaException(2, logMessage);
                    Log.e(LOGTAG, logMessage);
                }
            }else{
                // The last progress value picks the message, so the failing code reaches the log
                // and the exception.
                String logMessage = getInitializationErrorString(mProgressValue);
                Log.e(LOGTAG, "InitVuforiaTask.onPostExecute: " + logMessage + " Exiting.");
                vuforiaException = new VuforiaException(0, logMessage);
            }
            if(vuforiaException != null){
                onInitARDone(vuforiaException);
            }
        }
    }

    /**
     * Calls Vuforia.onResume off the main thread under the lock, then reopens the camera if it was
     * stopped after the chain completed.
     */
    private class ResumeVuforiaTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            synchronized (mLifecycleLock){
                Vuforia.onResume();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            Log.e(LOGTAG, "ResumeVuforiaTask.onPostExecute");

            // Restart happens only after the chain finished and the camera is off, for example
            // after pauseAR stopped it.
            if (mStarted && !mCameraRunning)
            {
                startAR(mCamera);
                onVuforiaResumed();
            }
        }
    }

    /**
     * Last link in the init chain: loads tracker data under the lock and on success hands control
     * to onInitARDone.
     */
    private class LoadTrackerTask extends AsyncTask<Void,Integer,Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            synchronized (mLifecycleLock){
                return doLoadTrackersData();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.e(LOGTAG,"LoadTrackerTask.onPostExecute: execution " + (result ? "successful" : "failed"));
            VuforiaException vuforiaException = null;

            if(!result){
                String logMessage = "Failed to load tracker data.";
                Log.e(LOGTAG,logMessage);
                vuforiaException = new VuforiaException(3,logMessage);
            }else{
                // The frame callback is registered and mStarted set only after data loaded, so
                // onVuforiaUpdate and isARRunning see a completed chain.
                System.gc();
                Vuforia.registerCallback(VuforiaSession.this);
                mStarted = true;
            }

            // A null exception here is how success continues to GL view setup and camera start; a
            // failure reports code 3.
            onInitARDone(vuforiaException);
        }
    }

}
