/*
 * Public-field holder for nearby users: errno, and data with nextid, nextsign, a list of users and
 * a rank_list of the same entry type.
 */
package com.quaveren.ata.module.bean;

import java.util.List;

public class NearbyUserBean {


    /**
     * data : {"list":[{"signature":"","rank":1,"card_num":288,"head_img":"","sex":2,"nickname":"","user_id":null,"popularity":0,"geo_coordinate":[],"like_num":0,"is_liked":0}],"nextid":"0","nextsign":"","rank_list":[]}
     * errno : 0
     */

    public DataBean data;
    public int errno;

    public static class DataBean {
        /**
         * list : [{"signature":"","rank":1,"card_num":288,"head_img":"","sex":2,"nickname":"","user_id":null,"popularity":0,"geo_coordinate":[],"like_num":0,"is_liked":0}]
         * nextid : 0
         * nextsign :
         * rank_list : []
         */

        public String nextid;
        public String nextsign;
        public List<ListBean> list;
        /**
         * rank_list reuses ListBean, so ranked entries carry the same fields as list; the sample
         * shows it empty.
         */
        public List<ListBean> rank_list;


        public static class ListBean {
            /**
             * signature :
             * rank : 1
             * card_num : 288
             * head_img :
             * sex : 2
             * nickname :
             * user_id : null
             * popularity : 0.0
             * geo_coordinate : []
             * like_num : 0
             * is_liked : 0
             */

            public String signature;
            public int rank;
            public int card_num;
            public String head_img;
            public int sex;
            public String nickname;
            /**
             * user_id is a string, and the sample value is null, which an int field could not
             * hold.
             */
            public String user_id;
            /**
             * popularity is a float; the sample gives 0.0.
             */
            public float popularity;

            /**
             * geo_coordinate is a list of Double, empty in the sample.
             */
            public List<Double> geo_coordinate;
            public int like_num;
            public int is_liked;


        }
    }
}
