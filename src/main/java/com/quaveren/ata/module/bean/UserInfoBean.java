/*
 * Carries the profile response: errno, and a DataBean with the account's display fields. DataBean
 * implements Parcelable. writeToParcel writes its twelve fields in a fixed order, and the Parcel
 * constructor, which CREATOR calls, reads them back in that same order. This lets a profile be put
 * in an Intent or Bundle and rebuilt on the other side. Besides setData on the outer bean, only
 * nickname, avatar, sex, signature and birthday have setters, so those are the only values the app
 * can change on an existing object.
 */
package com.quaveren.ata.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User profile response (getUserInfo); data crosses screens as a Parcelable.
 */
public class UserInfoBean {

    /**
     * data : {"Id":2100102406,"user_id":2100102406,"nickname":"我是谁","head_img":"","head_img_big_suffix":"","sex":1,"signature":"","birthday":1093953960,"level":1,"score":0,"theme_url":"","qrcode_url":""}
     * errno : 0
     */

    private int errno;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The field order in writeToParcel and the Parcel constructor must stay identical.
     */
    public static class DataBean implements Parcelable {
        /**
         * The account number shown as the ATA id; a long, since account numbers can pass the int
         * maximum.
         */
        private long Id;
        private int user_id;
        private String nickname;
        private String head_img;
        /**
         * Replaces the "!..." style suffix of head_img to get the large avatar.
         */
        private String head_img_big_suffix;
        /**
         * 0 unset, 1 male, 2 female.
         */
        private int sex;
        private String signature;
        /**
         * Seconds since the epoch; 0 when not set.
         */
        private long birthday;
        private int level;
        private int score;
        private String theme_url;
        private String qrcode_url;

        /**
         * Public no-argument constructor for an empty profile, kept beside the protected Parcel
         * constructor that only CREATOR uses.
         */
        public DataBean() {
        }

        public long getId() {
            return Id;
        }

        public int getUser_id() {
            return user_id;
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

        public String getHead_img_big_suffix() {
            return head_img_big_suffix;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public long getBirthday() {
            return birthday;
        }

        public void setBirthday(long birthday) {
            this.birthday = birthday;
        }

        public int getLevel() {
            return level;
        }

        public int getScore() {
            return score;
        }

        public String getTheme_url() {
            return theme_url;
        }

        public String getQrcode_url() {
            return qrcode_url;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no field is a file descriptor, so no special contents are flagged.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Longs, ints and strings each use their own width. If Id were read back with readInt
            // instead of readLong, every later field would be shifted and misread.
            dest.writeLong(this.Id);
            dest.writeInt(this.user_id);
            dest.writeString(this.nickname);
            dest.writeString(this.head_img);
            dest.writeString(this.head_img_big_suffix);
            dest.writeInt(this.sex);
            dest.writeString(this.signature);
            dest.writeLong(this.birthday);
            dest.writeInt(this.level);
            dest.writeInt(this.score);
            dest.writeString(this.theme_url);
            dest.writeString(this.qrcode_url);
        }

        protected DataBean(Parcel in) {
            // Reads in exactly the write order: Id, user_id, nickname, head_img,
            // head_img_big_suffix, sex, signature, birthday, level, score, theme_url, qrcode_url.
            this.Id = in.readLong();
            this.user_id = in.readInt();
            // A null string written with writeString comes back as null, so unset text fields stay
            // null after the trip.
            this.nickname = in.readString();
            this.head_img = in.readString();
            this.head_img_big_suffix = in.readString();
            this.sex = in.readInt();
            this.signature = in.readString();
            this.birthday = in.readLong();
            this.level = in.readInt();
            this.score = in.readInt();
            this.theme_url = in.readString();
            this.qrcode_url = in.readString();
        }

        /**
         * Android looks up this public static field by the name CREATOR to rebuild a DataBean from
         * a Parcel, such as when an Intent extra is read.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                // Returns an array of size nulls; the framework fills it with objects from
                // createFromParcel.
                return new DataBean[size];
            }
        };
    }
}
