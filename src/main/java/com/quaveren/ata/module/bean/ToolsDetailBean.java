/*
 * Holds one tool entry, parcels it, and compares entries by Id alone. writeToParcel writes the
 * fields in a fixed sequence, and the Parcel constructor reads them back in the same sequence. The
 * boolean isContainer travels as a single byte. CREATOR is how the platform rebuilds instances and
 * arrays.
 */
package com.quaveren.ata.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ToolsDetailBean implements Parcelable {

    /**
     * The only field equals looks at.
     */
    private String Id;
    private String brief;
    private String bundle_name;
    private String bundle_url;
    private long created;
    private String thumb_url;
    /**
     * Its accessors are named isContainer and setContainer, not getIsContainer.
     */
    private boolean isContainer;
    private int type;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getBundle_name() {
        return bundle_name;
    }

    public void setBundle_name(String bundle_name) {
        this.bundle_name = bundle_name;
    }

    public String getBundle_url() {
        return bundle_url;
    }

    public void setBundle_url(String bundle_url) {
        this.bundle_url = bundle_url;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isContainer() {
        return isContainer;
    }

    public void setContainer(boolean container) {
        isContainer = container;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Id);
        dest.writeString(this.brief);
        dest.writeString(this.bundle_name);
        dest.writeString(this.bundle_url);
        dest.writeLong(this.created);
        dest.writeString(this.thumb_url);
        // type is written before isContainer, though declared after it; the reader follows this
        // write order, not the declaration order.
        dest.writeInt(this.type);
        // Writes 1 for true and 0 for false. The reader treats any non-zero byte as true.
        dest.writeByte(this.isContainer ? (byte) 1 : (byte) 0);
    }

    public ToolsDetailBean() {
    }

    /**
     * Reads in the exact sequence writeToParcel wrote; moving one read shifts every later field.
     */
    protected ToolsDetailBean(Parcel in) {
        this.Id = in.readString();
        this.brief = in.readString();
        this.bundle_name = in.readString();
        this.bundle_url = in.readString();
        this.created = in.readLong();
        this.thumb_url = in.readString();
        this.type = in.readInt();
        this.isContainer = in.readByte() != 0;
    }

    /**
     * Found by the platform through this exact public static name.
     */
    public static final Parcelable.Creator<ToolsDetailBean> CREATOR = new Parcelable.Creator<ToolsDetailBean>() {
        @Override
        public ToolsDetailBean createFromParcel(Parcel source) {
            return new ToolsDetailBean(source);
        }

        @Override
        public ToolsDetailBean[] newArray(int size) {
            return new ToolsDetailBean[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ToolsDetailBean) {
            ToolsDetailBean obj1 = (ToolsDetailBean) obj;
            return this.Id.equals(obj1.getId());
        }
        return super.equals(obj);
    }
}
