/*
 * Simple contact row of an id, an avatar resource id and a content string, set through the
 * three-argument constructor or the setters.
 */
package com.quaveren.ata.module.bean;

public class Contacts {
    private int cid;
    private int avatarResId;
    private String content;

    /**
     * Leaves cid and avatarResId at 0 and content null until the setters run.
     */
    public Contacts() {
    }

    public Contacts(int cid, int avatarResId, String content) {
        this.cid = cid;
        this.avatarResId = avatarResId;
        this.content = content;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getCid() {
        return cid;
    }

    public void setAvatarResId(int avatarResId) {
        this.avatarResId = avatarResId;
    }

    public int getAvatarResId() {
        return avatarResId;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
