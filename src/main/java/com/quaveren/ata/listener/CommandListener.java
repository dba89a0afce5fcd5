/*
 * Single callback receiving a command name together with its string data.
 */
package com.quaveren.ata.listener;

public interface CommandListener {
    void OnCommandCalledListener(String command, String data);
}
