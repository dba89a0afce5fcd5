/*
 * Holds one page of a scene's notice list as Gson fills it from the JSON reply. The reply nests
 * from DataBean through ListBean and RecordBean down to NotifyBean, and callers reach an entry's
 * text and jump through that chain. Only created, record, notify and a few user fields have
 * setters, so these are the only parts a caller can change after reading. StringConverter has to
 * be registered for String with the Gson that reads this class, because jump and ext arrive as
 * JSON objects but are declared as String.
 */
package com.quaveren.ata.module.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A scene's notice page (SCENE_ANNOUNCE_LIST): announcements, invites and in-scene events, oldest
 * first; nextid asks for the older page.
 */
public class AnnounceListBean {

    /**
     * data : {"list":[{"Id":"5","created":1531192959000,"record":{"type":1,"notify":{"type":1,"user_id":2100102403,"nickname":"123","content":"公告","title":"","display_title":"","theme_url":"","jump":{"type":1},"ext":{},"status":0,"need_auth":0,"target":""}}}],"nextid":"4"}
     * errno : 0
     */

    private int errno;
    /**
     * Stays null when the reply has no "data" key, so callers must check it before calling
     * getList().
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * nextid is a String even though the sample sends "4"; callers pass it back as it is rather
     * than doing arithmetic on it.
     */
    public static class DataBean {
        private String nextid;
        private List<ListBean> list;

        public String getNextid() {
            return nextid;
        }

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Id is a String in the sample ("5"), and the page's nextid "4" is one below it, which
         * matches the oldest-first order with older pages asked for by nextid.
         */
        public static class ListBean {
            private String Id;
            /**
             * Milliseconds.
             */
            private long created;
            private RecordBean record;

            public String getId() {
                return Id;
            }

            public long getCreated() {
                return created;
            }

            /**
             * Setting created replaces the server time, so the value must stay in milliseconds to
             * match the sample's 1531192959000.
             */
            public void setCreated(long created) {
                this.created = created;
            }

            public RecordBean getRecord() {
                return record;
            }

            public void setRecord(RecordBean record) {
                this.record = record;
            }

            /**
             * This type is separate from NotifyBean.type: record.type picks the kind of entry, and
             * notify.type picks the announcement layout only when record.type is 1.
             */
            public static class RecordBean {
                /**
                 * 1 announcement, 5 join link, 9 game invite, 10 red packet; others are plain
                 * events.
                 */
                private int type;
                private NotifyBean notify;

                public int getType() {
                    return type;
                }

                public NotifyBean getNotify() {
                    return notify;
                }

                public void setNotify(NotifyBean notify) {
                    this.notify = notify;
                }

                /**
                 * For a reply with a Gson that has no StringConverter, the object-valued jump and
                 * ext would fail to read into these String fields, and the whole page would fail
                 * with them.
                 */
                public static class NotifyBean {
                    /**
                     * For announcements: 1 plain text, 2 title with a jump, 3 title, image and text.
                     */
                    private int type;
                    /**
                     * An int holds ids up to 2147483647; the sample's 2100102403 fits, but an id
                     * above that limit would not fit in this field.
                     */
                    private int user_id;
                    private String nickname;
                    private String content;
                    /**
                     * For invites a "{..}" part is replaced by the nickname.
                     */
                    private String title;
                    private String display_title;
                    private String theme_url;
                    /**
                     * JSON object text for JumpHelper; the server may send it as an object, which
                     * StringConverter turns into text.
                     */
                    private String jump;
                    /**
                     * JSON object text (an invite's setup); sent as an object like jump.
                     */
                    private String ext;
                    /**
                     * 0 while an invite is not confirmed.
                     */
                    private int status;
                    /**
                     * 1 adds the token and uin to target.
                     */
                    private int need_auth;
                    private String target;

                    public int getType() {
                        return type;
                    }

                    public int getUser_id() {
                        return user_id;
                    }

                    public void setUser_id(int user_id) {
                        this.user_id = user_id;
                    }

                    public String getNickname() {
                        return nickname;
                    }

                    public void setNickname(String nickname) {
                        this.nickname = nickname;
                    }

                    public String getContent() {
                        return content;
                    }

                    public void setContent(String content) {
                        this.content = content;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public String getDisplay_title() {
                        return display_title;
                    }

                    public String getTheme_url() {
                        return theme_url;
                    }

                    public String getJump() {
                        return jump;
                    }

                    public String getExt() {
                        return ext;
                    }

                    public int getStatus() {
                        return status;
                    }

                    public int getNeed_auth() {
                        return need_auth;
                    }

                    public String getTarget() {
                        return target;
                    }
                }
            }
        }
    }

    /**
     * Reads any JSON value into a String field: text as is, numbers and booleans as text, objects
     * and arrays as their JSON text.
     */
    public static class StringConverter implements JsonDeserializer<String> {
        /**
         * Gson calls this for each JSON value that lands in a String field of a class read with
         * the registering Gson, and not just for jump and ext.
         */
        @Override
        public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Primitives cover strings, numbers and booleans; for example a number 1 comes back as
            // "1" and true as "true".
            if (json.isJsonPrimitive()) {
                return json.getAsString();
            }
            // Gives objects and arrays their compact JSON text; for example jump {"type":1}
            // becomes the String {"type":1}, which a caller can parse again later.
            return json.toString();
        }
    }
}
