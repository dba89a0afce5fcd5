/*
 * Event with no fields; the type alone is the signal and it carries no data.
 */
package com.quaveren.ata.event;

public class EventLogout {

    public EventLogout(){

    }
}
