/*
 * Event with no fields; only its type carries meaning.
 */
package com.quaveren.ata.event;

public class EventSystemInfo {

    public EventSystemInfo(){

    }
}
