package com.quaveren.ata.module.bean;

import java.io.Serializable;

/**
 * A plane as the engine hands it over (plane_a opened, plane_s caught), also filled by hand from
 * a user profile for the add-friend card. Ids are kept as strings.
 */
public class PlaneBean implements Serializable {

    /**
     * errno : 0
     * catch_num : 3
     * msg : 你捡到了{测试}的纸飞机
     * fmsg_id : 8
     * chat_id : test@2100103047
     * user_id : 2100103047
     * nickname : 测试
     * head_img :
     * sex : 1
     * content : 测试
     * theme_id : 4
     * postmark_id :
     * redpack : {"redpack_id":"12","redpack_passkey":"abc","wishing":"恭喜发财"}
     */

    private int errno;
    /**
     * Planes the user may still catch.
     */
    private int catch_num;
    /**
     * Text shown in the caught dialog; {..} marks the highlighted part.
     */
    private String msg;
    private String fmsg_id;
    private String chat_id;
    private String user_id;
    private String nickname;
    private String head_img;
    /**
     * A number sent as text; callers parse it.
     */
    private String sex;
    private String signature;
    private int level;
    private String score;
    private String content;
    private String theme_id;
    /**
     * Empty when the plane has no postmark.
     */
    private String postmark_id;
    /**
     * Absent when the plane carries no red packet.
     */
    private RedpackBean redpack;

    public int getErrno() {
        return errno;
    }

    public int getCatch_num() {
        return catch_num;
    }

    public String getMsg() {
        return msg;
    }

    public String getFmsg_id() {
        return fmsg_id;
    }

    public void setFmsg_id(String fmsg_id) {
        this.fmsg_id = fmsg_id;
    }

    public String getChat_id() {
        return chat_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public String getTheme_id() {
        return theme_id;
    }

    public String getPostmark_id() {
        return postmark_id;
    }

    public RedpackBean getRedpack() {
        return redpack;
    }

    public static class RedpackBean implements Serializable {
        private String redpack_id;
        private String redpack_passkey;
        private String wishing;

        public String getRedpack_id() {
            return redpack_id;
        }

        public String getRedpack_passkey() {
            return redpack_passkey;
        }

        public String getWishing() {
            return wishing;
        }
    }
}
