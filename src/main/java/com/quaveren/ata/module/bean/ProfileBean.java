/*
 * Holds one profile record, with a nested team and a nested per-user status, and lets the whole
 * record travel through an Android Parcel. writeToParcel writes the fields in a fixed sequence,
 * and the Parcel constructor reads them back in that same sequence. The team and user status go
 * along as nested Parcelables, each using its own writeToParcel and CREATOR. CREATOR is the hook
 * the platform uses to rebuild single instances or arrays. SceneEntity's constructor copies Id,
 * title, icon_url and the team out of this class, and SearchSceneBean holds lists of it.
 */
package com.quaveren.ata.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProfileBean implements Parcelable {
    private int Id;
    private int attr;
    private String brief;
    private int cate;
    /**
     * A long, unlike the int counters around it, so it is parceled with writeLong and readLong.
     */
    private long created;
    private int current_state;
    private String geo_name;
    private String geo_name_alias;
    private double hot_score;
    private String icon_url;
    private int is_recommend;
    private int layer;
    private String nickname;
    private double rank;
    private int status;
    private String title;
    private int user_id;
    private int user_no;
    /**
     * Kept apart from team, which carries its own tid, and parceled as a separate string.
     */
    private String team_id;
    private String theme_url;
    /**
     * May be null; both the writer and the reader handle a null nested object.
     */
    private TeamBean team;
    private UserStatusBean user_status;
    /**
     * Parceled with writeList and rebuilt into a fresh ArrayList, so a null list written here
     * comes back as an empty list, not null.
     */
    private List<Double> geo_coordinate;

    /**
     * Leaves every number at 0 and every reference null until the setters fill them.
     */
    public ProfileBean() {
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getAttr() {
        return attr;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public int getCate() {
        return cate;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public int getCurrent_state() {
        return current_state;
    }

    public void setCurrent_state(int current_state) {
        this.current_state = current_state;
    }

    public String getGeo_name() {
        return geo_name;
    }

    public void setGeo_name(String geo_name) {
        this.geo_name = geo_name;
    }

    public String getGeo_name_alias() {
        return geo_name_alias;
    }

    public void setGeo_name_alias(String geo_name_alias) {
        this.geo_name_alias = geo_name_alias;
    }

    public double getHot_score() {
        return hot_score;
    }

    public void setHot_score(double hot_score) {
        this.hot_score = hot_score;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public double getRank() {
        return rank;
    }

    public void setRank(double rank) {
        this.rank = rank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Can return null; SceneEntity's constructor calls getTid and getOwner on the result without a
     * check.
     */
    public TeamBean getTeam() {
        return team;
    }

    public void setTeam(TeamBean team) {
        this.team = team;
    }

    public String getTeam_id() {
        return team_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_no() {
        return user_no;
    }

    public void setUser_no(int user_no) {
        this.user_no = user_no;
    }

    public UserStatusBean getUser_status() {
        return user_status;
    }

    public void setUser_status(UserStatusBean user_status) {
        this.user_status = user_status;
    }

    public List<Double> getGeo_coordinate() {
        return geo_coordinate;
    }

    public void setGeo_coordinate(List<Double> geo_coordinate) {
        this.geo_coordinate = geo_coordinate;
    }

    public String getTheme_url() {
        return theme_url;
    }

    public void setTheme_url(String theme_url) {
        this.theme_url = theme_url;
    }

    @Override
    public int describeContents() {
        // None of the fields hold file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Id);
        dest.writeInt(this.attr);
        dest.writeString(this.brief);
        dest.writeInt(this.cate);
        dest.writeLong(this.created);
        dest.writeInt(this.current_state);
        dest.writeString(this.geo_name);
        dest.writeDouble(this.hot_score);
        dest.writeString(this.icon_url);
        dest.writeInt(this.is_recommend);
        dest.writeInt(this.layer);
        dest.writeString(this.nickname);
        dest.writeDouble(this.rank);
        dest.writeInt(this.status);
        // writeParcelable stores the nested object's class name before its body. A null team is
        // written as a null marker that readParcelable turns back into null.
        dest.writeParcelable(this.team, flags);
        dest.writeString(this.team_id);
        dest.writeString(this.title);
        dest.writeInt(this.user_id);
        dest.writeInt(this.user_no);
        dest.writeParcelable(this.user_status, flags);
        dest.writeList(this.geo_coordinate);
        dest.writeString(this.theme_url);
    }

    /**
     * Reads each value in exactly the sequence writeToParcel wrote it; one step out of place
     * shifts all later fields.
     */
    protected ProfileBean(Parcel in) {
        this.Id = in.readInt();
        this.attr = in.readInt();
        this.brief = in.readString();
        this.cate = in.readInt();
        this.created = in.readLong();
        this.current_state = in.readInt();
        this.geo_name = in.readString();
        this.hot_score = in.readDouble();
        this.icon_url = in.readString();
        this.is_recommend = in.readInt();
        this.layer = in.readInt();
        this.nickname = in.readString();
        this.rank = in.readDouble();
        this.status = in.readInt();
        // TeamBean's class loader lets the reader resolve the class name that writeParcelable
        // stored.
        this.team = in.readParcelable(TeamBean.class.getClassLoader());
        this.team_id = in.readString();
        this.title = in.readString();
        this.user_id = in.readInt();
        this.user_no = in.readInt();
        this.user_status = in.readParcelable(UserStatusBean.class.getClassLoader());
        // The list is created before readList because readList only appends into a list it is
        // given.
        this.geo_coordinate = new ArrayList<>();
        in.readList(this.geo_coordinate, Double.class.getClassLoader());
        this.theme_url = in.readString();
    }

    /**
     * The platform looks up this public static field by the name CREATOR, so renaming or removing
     * it breaks unparceling.
     */
    public static final Parcelable.Creator<ProfileBean> CREATOR = new Parcelable.Creator<ProfileBean>() {
        @Override
        public ProfileBean createFromParcel(Parcel source) {
            return new ProfileBean(source);
        }

        @Override
        public ProfileBean[] newArray(int size) {
            return new ProfileBean[size];
        }
    };

    /**
     * Team pair of an owner number and a tid string. SceneEntity parses tid as a long, so tid must
     * hold digits for that path.
     */
    public static class TeamBean implements Parcelable {
        private int owner;
        private String tid;

        public int getOwner() {
            return owner;
        }

        public void setOwner(int owner) {
            this.owner = owner;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // owner then tid, matched read for read by the Parcel constructor below.
            dest.writeInt(this.owner);
            dest.writeString(this.tid);
        }

        public TeamBean() {
        }

        protected TeamBean(Parcel in) {
            this.owner = in.readInt();
            this.tid = in.readString();
        }

        public static final Parcelable.Creator<TeamBean> CREATOR = new Parcelable.Creator<TeamBean>() {
            @Override
            public TeamBean createFromParcel(Parcel source) {
                return new TeamBean(source);
            }

            @Override
            public TeamBean[] newArray(int size) {
                return new TeamBean[size];
            }
        };
    }

    /**
     * Three int flags about the user, parceled as three ints in the order blocked, joined, liked.
     * The reader uses the same order.
     */
    public static class UserStatusBean implements Parcelable {
        private int blocked;
        private int joined;
        private int liked;

        public int getBlocked() {
            return blocked;
        }

        public void setBlocked(int blocked) {
            this.blocked = blocked;
        }

        public int getJoined() {
            return joined;
        }

        public void setJoined(int joined) {
            this.joined = joined;
        }

        public int getLiked() {
            return liked;
        }

        public void setLiked(int liked) {
            this.liked = liked;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.blocked);
            dest.writeInt(this.joined);
            dest.writeInt(this.liked);
        }

        public UserStatusBean() {
        }

        protected UserStatusBean(Parcel in) {
            this.blocked = in.readInt();
            this.joined = in.readInt();
            this.liked = in.readInt();
        }

        public static final Parcelable.Creator<UserStatusBean> CREATOR = new Parcelable.Creator<UserStatusBean>() {
            @Override
            public UserStatusBean createFromParcel(Parcel source) {
                return new UserStatusBean(source);
            }

            @Override
            public UserStatusBean[] newArray(int size) {
                return new UserStatusBean[size];
            }
        };
    }
}
