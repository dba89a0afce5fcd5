/*
 * Event carrying one public boolean long-press flag, set at construction.
 */
package com.quaveren.ata.event;

//进入长按状态
public class SendCommand {

    public boolean isLongPressed ;

    public SendCommand(boolean isLongPressed){
        this.isLongPressed = isLongPressed;
    }
}
