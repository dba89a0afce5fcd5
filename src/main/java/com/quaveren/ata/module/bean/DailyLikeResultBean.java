/*
 * Holds the daily-like reply as Gson fills it. Callers read the title, tip and level through data.
 */
package com.quaveren.ata.module.bean;

/**
 * Today's likes on the playground (DAILY_LIKE_NUM): a title, a tip and the like level.
 */
public class DailyLikeResultBean {

    /**
     * data : {"title":"今日人气","tips":"今天收到了3个赞","like_level":1}
     * errno : 0
     */

    private int errno;
    /**
     * Null when the reply has no "data" key; errno has no getter here.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String tips;
        /**
         * 1 to 4.
         */
        private int like_level;

        public String getTitle() {
            return title;
        }

        public String getTips() {
            return tips;
        }

        /**
         * Gson passes the number through as sent, so a level outside the documented range is not
         * rejected here.
         */
        public int getLike_level() {
            return like_level;
        }
    }
}
