/*
 * Holds a scene's member page: the creator, a member list, and nextid and nextsign values. Each
 * member gives its nickname to the ATIndexToPinyin base through getTarget.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

public class SceneMemberBean {

    public int errno;
    public DataBean data;

    public static class DataBean {
        public String nextid;
        public String nextsign;
        public ListBean creater;
        public List<ListBean> list;

        public static class ListBean extends ATIndexToPinyin {
            public String nickname;
            public String initial_id;
            public String head_img;
            public int user_id;
            public String initial;

            @Override
            public String getTarget() {
                return nickname;
            }
        }
    }
}
