/*
 * Event with no fields; the type alone is the signal and no user data comes with it.
 */
package com.quaveren.ata.event;

public class EventLogin {

    public EventLogin(){

    }

}
