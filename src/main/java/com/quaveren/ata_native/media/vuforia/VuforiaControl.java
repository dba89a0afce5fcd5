/*
 * Declares the callbacks an AR session implementation makes into its owner. They are tracker
 * set-up and tear-down steps that each return a boolean, a per-frame update with the Vuforia
 * State, and notices for initialisation, start and resume.
 */
package com.quaveren.ata_native.media.vuforia;

import com.vuforia.State;

/**
 * The steps VuforiaSession runs through its lifecycle, and its callbacks.
 */
public interface VuforiaControl {

    /** End of initialisation: e is null on success, else the failure. */
    void onInitARDone(VuforiaException e);

    boolean doInitTrackers();

    boolean doLoadTrackersData();

    boolean doStartTrackers();

    boolean doStopTrackers();

    boolean doUnloadTrackersData();

    boolean doDeinitTrackers();

    /** Called once per camera frame. */
    void onVuforiaUpdate(State state);

    void onVuforiaStarted();

    void onVuforiaResumed();
}
