/*
 * Public-field holder for a list of plane entries with nextid; each entry carries a nested user
 * plus read, red pack, chat, text and count fields.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

public class PlaneListBean {

    /**
     * list : [{"user":{"user_id":2100103035,"user_name":"测试","head_img":""},"is_read":0,"receive_redpack":0,"chat_id":"test@2100103047","created":1531192959,"rec_id":"18014398509508707","type":0,"title":"测试","content":"测试","theme_id":4,"msg_num":0,"user_id":2100103047,"passkey":"test@2100103047","fmsg_id":"8"},{"user":{"user_id":2100103035,"user_name":"测试","head_img":""},"is_read":0,"receive_redpack":0,"chat_id":"test@2100103047","created":1531192959,"rec_id":"","type":1,"title":"测试","content":"测试","theme_id":4,"msg_num":1,"user_id":2100103047,"passkey":"test@2100103047","fmsg_id":"8"}]
     * nextid : 0
     */

    public String nextid;
    public List<ListBean> list;

    public static class ListBean {
        /**
         * user : {"user_id":2100103035,"user_name":"测试","head_img":""}
         * is_read : 0
         * receive_redpack : 0
         * chat_id : test@2100103047
         * created : 1531192959
         * rec_id : 18014398509508707
         * type : 0
         * title : 测试
         * content : 测试
         * theme_id : 4
         * msg_num : 0
         * user_id : 2100103047
         * passkey : test@2100103047
         * fmsg_id : 8
         */

        public UserBean user;
        public int is_read;
        public int receive_redpack;
        public String chat_id;
        public long created;
        /**
         * rec_id is a string: the sample 18014398509508707 is beyond the int range, and the second
         * sample entry has it empty.
         */
        public String rec_id;
        /**
         * type is 0 in the first sample entry and 1 in the second.
         */
        public int type;
        public String title;
        public String content;
        public int theme_id;
        public int msg_num;
        /**
         * user_id is a long here even though the sample 2100103047 would fit an int.
         */
        public long user_id;
        /**
         * passkey equals chat_id in both sample entries.
         */
        public String passkey;
        public String fmsg_id;


        public static class UserBean {
            /**
             * user_id : 2100103035
             * user_name : 测试
             * head_img :
             */

            public long user_id;
            public String user_name;
            public String head_img;
            /**
             * Id has no key in the sample user, so it stays 0 unless the incoming data sets it.
             */
            public int Id;

        }
    }
}
