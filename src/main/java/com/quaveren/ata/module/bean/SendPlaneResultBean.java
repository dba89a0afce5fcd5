/*
 * Holds the reply to a send request: an errno code, plus ids, messages, counts, tips and a list of
 * receivers.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

public class SendPlaneResultBean {

    public int errno;
    public DataBean data;

    public static class DataBean {
        public String passkey;
        public String chat_id;
        public String msg;
        public String fmsg_id;
        public int receivers_count;
        public String tip;
        public int catch_num;
        public String receivers_tip;
        public int theme_id;
        public List<ReceiversBean> receivers;

        public static class ReceiversBean {
            public String nickname;
            public String head_img;
            /**
             * A String here, while ProfileBean keeps user_id as an int.
             */
            public String user_id;
        }
    }
}
