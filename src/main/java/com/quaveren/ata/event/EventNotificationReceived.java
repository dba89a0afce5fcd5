/*
 * Event carrying a scene id and one announcement list item; the constructor stores both as given
 * and checks neither for null.
 */
package com.quaveren.ata.event;

import com.quaveren.ata.module.bean.AnnounceListBean;

public class EventNotificationReceived {

    public String sceneId ;

    public AnnounceListBean.DataBean.ListBean listBean;
    //更新游戏id的红点
    public EventNotificationReceived(String sceneId,AnnounceListBean.DataBean.ListBean listBean){
        this.sceneId=sceneId;
        this.listBean=listBean;
    }

}
