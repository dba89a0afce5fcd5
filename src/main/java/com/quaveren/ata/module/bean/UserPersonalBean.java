/*
 * Stores one friend both as an object parsed from the server and as an ObjectBox entity keyed by
 * user_id. Putting the same user again therefore overwrites the existing row rather than adding a
 * new one. It extends ATIndexToPinyin and hands that base class the nickname through getTarget.
 */
package com.quaveren.ata.module.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * A friend (friend list entry), kept in the local store and indexed by nickname in the contact
 * lists. The field names are the store's property names and the server's keys.
 */
@Entity
public class UserPersonalBean extends ATIndexToPinyin {
    /**
     * The account number as text.
     */
    private String Id;
    private String head_img;
    /**
     * Index letter sent by the server.
     */
    @Index
    private String initial;
    private String nickname;
    /**
     * 0 a friend; any other value is not (yet) a friend.
     */
    private int status;
    /**
     * The user id is the store id, so a friend is stored once and can be looked up by user id.
     */
    @Id(assignable = true)
    private long user_id;

    /**
     * ObjectBox needs this no-argument constructor to build objects when it reads rows.
     */
    public UserPersonalBean() {
    }

    /**
     * Builds a minimal entry: Id and initial stay null, and status stays 0, which counts as a
     * friend.
     */
    public UserPersonalBean(int user_id, String head_img, String nickname) {
        this.user_id = user_id;
        this.head_img = head_img;
        this.nickname = nickname;
    }

    public String getId() {
        return Id;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getInitial() {
        return initial;
    }

    public String getNickname() {
        return nickname;
    }

    public int getStatus() {
        return status;
    }

    public long getUser_id() {
        return user_id;
    }

    /**
     * Changing this changes which stored row a later put writes to.
     */
    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    /**
     * Contacts are indexed by nickname.
     */
    @Override
    public String getTarget() {
        return nickname;
    }
}
