/*
 * Marker event with no fields; a receiver can only react to its type.
 */
package com.quaveren.ata.event;

public class EventFriendLoad {

    public EventFriendLoad() {
    }
}
