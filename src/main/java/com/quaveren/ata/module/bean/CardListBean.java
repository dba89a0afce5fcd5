/*
 * Public-field holder for a card list: errno, and data with nextid and a list of CardList entries
 * carrying chat, user, count and time fields.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

public class CardListBean {

    /**
     * data : {"card_list":[{"chat_id":"test@test","user_name":"test","card_num":100,"created":1529480242,"user_id":"2100102403","sex":2,"head_img":"","fuser_id":"2100102403"}],"nextid":1}
     * errno : 0
     */

    public DataBean data;
    public int errno;

    public static class DataBean {
        /**
         * card_list : [{"chat_id":"test@test","user_name":"test","card_num":100,"created":1529480242,"user_id":"2100102403","sex":2,"head_img":"","fuser_id":"2100102403"}]
         * nextid : 1
         */

        public String nextid;
        /**
         * The list element type is the nested CardList class, not the outer CardListBean.
         */
        public List<CardList> card_list;


        public static class CardList {
            public String chat_id;
            public String user_name;
            public int card_num;
            public long created;
            public int sex;
            public String head_img;
            public int fuser_id;
            /**
             * content has no key in the sample above, so it stays null unless the incoming data
             * fills it.
             */
            public String content;
        }
    }
}
