/*
 * Event with no fields, so receivers learn nothing beyond its type.
 */
package com.quaveren.ata.event;

public class EventUpdateScene {

    public EventUpdateScene() {

    }
}
