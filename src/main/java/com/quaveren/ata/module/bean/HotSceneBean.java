/*
 * Public-field holder for a page of hot scenes: errno, and data with nextid, nextsign and a list
 * of scene entries, each carrying nested team and user_status objects.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

public class HotSceneBean {


    /**
     * data : {"list":[{"user_no":20100100213,"attr":0,"created":1530675557,"team_id":"2000000204","nickname":"123","cate":33,"title":"123","brief":"","team":{"tid":"2000000204","owner":2100102403},"is_recommend":"","icon_url":"","geo_coordinate":[],"status":1,"Id":131,"geo_name":"","demon_version":20480,"user_status":{"joined":0},"hot_score":0,"user_id":2100102403}],"nextid":"1","nextsign":""}
     * errno : 0
     */

    public DataBean data;
    public int errno;

    public static class DataBean {
        /**
         * list : [{"user_no":20100100213,"attr":0,"created":1530675557,"team_id":"2000000204","nickname":"123","cate":33,"title":"123","brief":"","team":{"tid":"2000000204","owner":2100102403},"is_recommend":"","icon_url":"","geo_coordinate":[],"status":1,"Id":131,"geo_name":"","demon_version":20480,"user_status":{"joined":0},"hot_score":0,"user_id":2100102403}]
         * nextid : 1
         * nextsign :
         */

        public String nextid;
        public String nextsign;
        public List<ListBean> list;

        public static class ListBean {
            /**
             * user_no : 20100100213
             * attr : 0
             * created : 1530675557
             * team_id : 2000000204
             * nickname : 123
             * cate : 33
             * title : 123
             * brief :
             * team : {"tid":"2000000204","owner":2100102403}
             * is_recommend :
             * icon_url :
             * geo_coordinate : []
             * status : 1
             * Id : 131
             * geo_name :
             * demon_version : 20480
             * user_status : {"joined":0}
             * hot_score : 0
             * user_id : 2100102403
             */

            /**
             * A long, since the sample 20100100213 is above the int maximum.
             */
            public long user_no;
            public int attr;
            /**
             * created is a long; the sample 1530675557 would also fit an int.
             */
            public long created;
            /**
             * team_id is a string; in the sample it equals team.tid, "2000000204".
             */
            public String team_id;
            public String nickname;
            public int cate;
            public String title;
            public String brief;
            public TeamBean team;
            /**
             * is_recommend is a string, and the sample gives it empty.
             */
            public String is_recommend;
            public String icon_url;
            public int status;
            /**
             * Id is an int, with sample 131, unlike the long user_no above.
             */
            public int Id;
            public String geo_name;
            public int demon_version;
            public UserStatusBean user_status;
            /**
             * hot_score is a float although the sample shows 0.
             */
            public float hot_score;
            /**
             * user_id is an int; the sample 2100102403 fits under 2147483647 and equals
             * team.owner.
             */
            public int user_id;

            /**
             * geo_coordinate is a list of Double; the sample shows an empty array.
             */
            public List<Double> geo_coordinate;

            public static class TeamBean {
                /**
                 * tid : 2000000204
                 * owner : 2100102403
                 */

                public String tid;
                /**
                 * owner is an int like user_id and shares its sample value.
                 */
                public int owner;
            }

            public static class UserStatusBean {
                /**
                 * joined : 0
                 */

                public int joined;
                /**
                 * blocked has no key in the sample, so it stays 0 unless the incoming data sets
                 * it.
                 */
                public int blocked;

            }
        }
    }
}
