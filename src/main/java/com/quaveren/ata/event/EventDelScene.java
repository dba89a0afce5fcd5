/*
 * Event object carrying one public id string, assigned in the constructor without any check.
 */
package com.quaveren.ata.event;

public class EventDelScene {
    public String id;

    public EventDelScene(String id){
        this.id=id;
    }

}
