/*
 * Event with no fields, so its type alone carries the signal and no data travels with it.
 */
package com.quaveren.ata.event;

//好友变更通知
public class EventFriendListChange {


    public EventFriendListChange(){

    }

}
