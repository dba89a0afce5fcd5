/*
 * Event wrapping a single ProfileBean reference stored as given; unlike EventScene, it carries no
 * exit flag.
 */
package com.quaveren.ata.event;

import com.quaveren.ata.module.bean.ProfileBean;

public class EventEnterOrExitScene {

    public ProfileBean mProfileBean;

    public EventEnterOrExitScene(ProfileBean profileBean){
        this.mProfileBean=profileBean;
    }
}
