/*
 * Holds one page of system notices as Gson fills it, with no custom deserializer. The jump value
 * is kept as a raw JsonElement instead of text, and created is in seconds, unlike the milliseconds
 * in AnnounceListBean. Callers go from data through list and record to notify.
 */
package com.quaveren.ata.module.bean;

import com.google.gson.JsonElement;

import java.util.List;

/**
 * System notice list (SYSTEM_NOTIFY), read with a plain Gson.
 */
public class SceneNotifyBean {

    /**
     * data : {"list":[{"Id":"3","created":1531192959,"record":{"type":1,"notify":{"type":2,"title":"新版本","content":"","theme_url":"","jump":{"type":1}}}}],"nextid":""}
     * errno : 0
     */

    private int errno;
    /**
     * Null when the reply has no "data" key, so callers check it first.
     */
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Has no getter; in the sample it is empty on the last page.
         */
        private String nextid;
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * Id has no getter, so entries are told apart only by their contents here.
             */
            private String Id;
            /**
             * Seconds.
             */
            private long created;
            private RecordBean record;

            /**
             * Multiply by 1000 before comparing with millisecond times; for example 1531192959
             * becomes 1531192959000.
             */
            public long getCreated() {
                return created;
            }

            public RecordBean getRecord() {
                return record;
            }

            /**
             * Shares its shape with AnnounceListBean's RecordBean, but the notify fields differ.
             */
            public static class RecordBean {
                /**
                 * Only 1 (a notice) is shown.
                 */
                private int type;
                private NotifyBean notify;

                public int getType() {
                    return type;
                }

                public NotifyBean getNotify() {
                    return notify;
                }

                public static class NotifyBean {
                    /**
                     * 1 plain text, 2 title with a jump, 3 title, image and text.
                     */
                    private int type;
                    private String title;
                    private String content;
                    private String theme_url;
                    /**
                     * The jump object; its toString() is the JSON text JumpHelper reads.
                     */
                    private JsonElement jump;

                    public int getType() {
                        return type;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public String getContent() {
                        return content;
                    }

                    public String getTheme_url() {
                        return theme_url;
                    }

                    /**
                     * A JsonElement field accepts an object, array or primitive without a
                     * converter. It is null when "jump" is missing, so callers must check it
                     * before calling toString().
                     */
                    public JsonElement getJump() {
                        return jump;
                    }
                }
            }
        }
    }
}
