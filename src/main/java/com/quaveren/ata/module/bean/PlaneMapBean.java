package com.quaveren.ata.module.bean;

import java.util.List;

/**
 * Plane message map: the root message, its replies and who was notified.
 */
public class PlaneMapBean {

    /**
     * fmessage : {"user_id":2100103035,"nickname":"测试","head_img":"","fmsg_id":"7","chat_id":"test@2100103047","longitude":"10.30","latitude":"10.30"}
     * msgList : [{"user_id":2100103035,"nickname":"测试","head_img":"","postmark_id":20000000048,"fmsg_id":"7","content":"请回复","longitude":"10.30","latitude":"10.30","created":1530936494}]
     * notifyList : [{"user_id":2100103047,"nickname":"测试","head_img":"","chat_id":"test@2100103047","longitude":"10.30","latitude":"10.30"}]
     */

    public FmessageBean fmessage;
    public List<MsgListBean> msgList;
    public List<NotifyListBean> notifyList;

    public static class FmessageBean {
        /**
         * user_id : 2100103035
         * nickname : 测试
         * head_img :
         * fmsg_id : 7
         * chat_id : test@2100103047
         * longitude : 10.30
         * latitude : 10.30
         */

        public int user_id;
        public String nickname;
        public String head_img;
        public String fmsg_id;
        public String chat_id;
        /**
         * Coordinates arrive as strings such as "10.30"; parse them before use.
         */
        public String longitude;
        public String latitude;

    }

    public static class MsgListBean {
        /**
         * user_id : 2100103035
         * nickname : 测试
         * head_img :
         * postmark_id : 20000000048
         * fmsg_id : 7
         * content : 请回复
         * longitude : 10.30
         * latitude : 10.30
         * created : 1530936494
         */

        public int user_id;
        public String nickname;
        public String head_img;
        /**
         * A long, since the sample 20000000048 is above the int maximum.
         */
        public long postmark_id;
        public String fmsg_id;
        public String content;
        public String longitude;
        public String latitude;
        /**
         * Seconds since the epoch, going by the sample.
         */
        public long created;

    }

    /**
     * Users notified of the message, each with a location.
     */
    public static class NotifyListBean {
        /**
         * user_id : 2100103047
         * nickname : 测试
         * head_img :
         * chat_id : test@2100103047
         * longitude : 10.30
         * latitude : 10.30
         */

        public int user_id;
        public String nickname;
        public String head_img;
        public String chat_id;
        public String longitude;
        public String latitude;

    }
}
