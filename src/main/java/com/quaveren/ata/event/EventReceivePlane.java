/*
 * Event holding one message id string, kept private and exposed only through a getter, so callers
 * cannot change it after construction.
 */
package com.quaveren.ata.event;

public class EventReceivePlane {
    private String mFmsg_id;

    public EventReceivePlane(String fmsg_id){
        this.mFmsg_id = fmsg_id;
    }

    public String getFmsg_id() {
        return mFmsg_id;
    }
}
