/*
 * Data holder for one scene in the message list. Fields are named exactly as the JSON keys so a
 * reflection-based reader such as Gson can fill them. Only is_sticker and the nested unread count
 * can change after parsing. equals and hashCode use Id alone, so collections treat two entries for
 * the same scene as one even if their other fields differ.
 */
package com.quaveren.ata.module.bean;

/**
 * One joined scene in the message list (all_scene_message), with its latest notice. Entries are
 * the same scene when their Id is the same.
 */
public class AllSceneAnnounceBean {

    /**
     * Id : 131
     * title : 123
     * cate : 33
     * icon_url :
     * user_id : 2100102403
     * team_id : 2000000204
     * is_sticker : 1
     * msg : {"unread":2,"created":1531192959000,"tip":"公告"}
     */

    private int Id;
    private String title;
    /**
     * 0 a group chat, else a scene category.
     */
    private int cate;
    private String icon_url;
    private int user_id;
    /**
     * The scene's team; "a|b" for a private scene of two users.
     */
    private String team_id;
    /**
     * 1 when the entry is the current scene pinned on top.
     */
    private int is_sticker;
    /**
     * Left null when the JSON has no msg, so callers should check it before use.
     */
    private MsgBean msg;

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return title;
    }

    public int getCate() {
        return cate;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getTeam_id() {
        return team_id;
    }

    public int getIs_sticker() {
        return is_sticker;
    }

    /**
     * Changing it does not affect equality, which rests on Id only.
     */
    public void setIs_sticker(int is_sticker) {
        this.is_sticker = is_sticker;
    }

    public MsgBean getMsg() {
        return msg;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        return o instanceof AllSceneAnnounceBean && ((AllSceneAnnounceBean) o).Id == Id;
    }

    @Override
    public int hashCode() {
        // Equal Ids give equal hashes, which keeps hashCode consistent with equals.
        return Id;
    }

    public static class MsgBean {
        /**
         * The only mutable part of the summary, so the unread count can be changed locally without
         * parsing again.
         */
        private int unread;
        /**
         * Milliseconds.
         */
        private long created;
        /**
         * The latest notice's text.
         */
        private String tip;

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }

        public long getCreated() {
            return created;
        }

        public String getTip() {
            return tip;
        }
    }
}
