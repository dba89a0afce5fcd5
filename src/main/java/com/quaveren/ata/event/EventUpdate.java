/*
 * Event carrying an int update code and a ToolsDetailBean, both private but with getters and
 * setters. A receiver can therefore replace either field after the event is built. The constructor
 * stores the int without any range check and the bean without a null check.
 */
package com.quaveren.ata.event;

import com.quaveren.ata.module.bean.ToolsDetailBean;

public class EventUpdate {

    private int eventUpdate;
    private ToolsDetailBean toolsDetailBean;

    public EventUpdate(int eventUpdate, ToolsDetailBean toolsDetailBean) {
        this.eventUpdate = eventUpdate;
        this.toolsDetailBean = toolsDetailBean;
    }

    public int getEventUpdate() {
        return eventUpdate;
    }

    public void setEventUpdate(int eventUpdate) {
        this.eventUpdate = eventUpdate;
    }

    public ToolsDetailBean getToolsDetailBean() {
        return toolsDetailBean;
    }

    public void setToolsDetailBean(ToolsDetailBean toolsDetailBean) {
        this.toolsDetailBean = toolsDetailBean;
    }
}
