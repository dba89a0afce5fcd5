/*
 * Event pairing a ProfileBean with an isExit flag; the constructor sets both public fields.
 */
package com.quaveren.ata.event;

import com.quaveren.ata.module.bean.ProfileBean;

public class EventScene {

    public ProfileBean profileBean;
    public boolean isExit;

    public EventScene(ProfileBean profileBean, boolean isExit){
        this.profileBean = profileBean;
        this.isExit = isExit;
    }
}
