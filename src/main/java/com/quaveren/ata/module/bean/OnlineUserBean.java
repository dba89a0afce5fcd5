/*
 * Parcelable user row of head_img, initial, initial_id, nickname and user_id, flattened into a
 * Parcel and rebuilt through CREATOR.
 */
package com.quaveren.ata.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineUserBean implements Parcelable {
    private String head_img;
    private String initial;
    private long initial_id;
    private String nickname;
    private int user_id;

    public OnlineUserBean(String head_img, String initial, long initial_id, String nickname, int user_id) {
        this.head_img = head_img;
        this.initial = initial;
        this.initial_id = initial_id;
        this.nickname = nickname;
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five fields in a fixed order that the Parcel constructor below reads back;
     * changing one order without the other shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.head_img);
        dest.writeString(this.initial);
        dest.writeLong(this.initial_id);
        dest.writeString(this.nickname);
        dest.writeInt(this.user_id);
    }

    protected OnlineUserBean(Parcel in) {
        this.head_img = in.readString();
        this.initial = in.readString();
        this.initial_id = in.readLong();
        this.nickname = in.readString();
        this.user_id = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<OnlineUserBean> CREATOR = new Creator<OnlineUserBean>() {
        @Override
        public OnlineUserBean createFromParcel(Parcel source) {
            return new OnlineUserBean(source);
        }

        @Override
        public OnlineUserBean[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new OnlineUserBean[size];
        }
    };
}
