/*
 * Event object carrying one public, non-final user id string set by its constructor.
 */
package com.quaveren.ata.event;

//删除对方通知
public class EventDelFriend {

    public String userId;
    public EventDelFriend (String user_Id){
        this.userId=user_Id;
    }

}
