/*
 * Holds a single string and is Serializable, so it can be put into and read back from an Intent
 * extra.
 */
package com.quaveren.ata.module.bean;

import java.io.Serializable;

/**
 * A push message handed to the main screen in the "Umeng_Push" extra; msgExtra is the message's
 * extra JSON ({"act":..}).
 */
public class PushMessageItem implements Serializable {
    /**
     * Raw JSON text; nothing here parses or checks it.
     */
    private String msgExtra;

    public String getMsgExtra() {
        return msgExtra;
    }

    public void setMsgExtra(String msgExtra) {
        this.msgExtra = msgExtra;
    }
}
