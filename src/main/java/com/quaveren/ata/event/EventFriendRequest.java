/*
 * Event with no fields and an empty constructor, so only its type carries meaning.
 */
package com.quaveren.ata.event;

public class EventFriendRequest{

    public EventFriendRequest (){
        //通知中心刷新

    }

}
