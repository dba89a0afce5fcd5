/*
 * Event pairing a user id with a mute flag, both public fields copied in order from the
 * constructor arguments.
 */
package com.quaveren.ata.event;

/**
 * 黑名单操作 通知中心
 */
public class EventMuteStatusChange {

    public String userId;
    public boolean mute;


    public EventMuteStatusChange(String user_id, boolean mute) {

        this.userId = user_id;
        this.mute = mute;

    }

}
