/*
 * Event carrying an unread count as a public int, stored as given, so zero or negative values pass
 * through unchanged.
 */
package com.quaveren.ata.event;

public class EventMsgUnreadCountChange {
    public int unreadCount;

    public EventMsgUnreadCountChange(int count){
        this.unreadCount=count;
    }
}
