/*
 * Event carrying one public boolean, isShow, set by the constructor.
 */
package com.quaveren.ata.event;

//撤销按钮
public class UpdateUndoButton  {
    public boolean isShow;

    public UpdateUndoButton(boolean isShow){
        this.isShow = isShow;
    }
}
