/*
 * Event with no fields; listeners can react only to its type, since it holds no data.
 */
package com.quaveren.ata.event;

/**
 * 通知界面已经被调接口完成
 */
public class EventHasCalledStartApi {

    public EventHasCalledStartApi() {

    }

}
