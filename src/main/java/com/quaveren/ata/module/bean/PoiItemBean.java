/*
 * Parcelable place entry of title, snippet, a LatLonPoint and a chosen flag, written to a Parcel
 * field by field and read back in the same order.
 */
package com.quaveren.ata.module.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class PoiItemBean implements Parcelable {
    private String poiTitle;
    private String poiSnippet;
    private LatLonPoint latLonPoint;
    private boolean isChoice;

    public PoiItemBean(String poiTitle, String poiSnippet, LatLonPoint latLonPoint, boolean isChoice) {
        this.poiTitle = poiTitle;
        this.poiSnippet = poiSnippet;
        this.latLonPoint = latLonPoint;
        this.isChoice = isChoice;
    }

    public boolean isChoice() {
        return isChoice;

    }

    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    public String getPoiTitle() {
        return poiTitle;
    }

    public void setPoiTitle(String poiTitle) {
        this.poiTitle = poiTitle;
    }

    public String getPoiSnippet() {
        return poiSnippet;
    }

    public void setPoiSnippet(String poiSnippet) {
        this.poiSnippet = poiSnippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.poiTitle);
        dest.writeString(this.poiSnippet);
        // The point is written as a nested Parcelable with the same flags and is read back below
        // with LatLonPoint's class loader so the class can be found.
        dest.writeParcelable(this.latLonPoint, flags);
        // The flag travels as one byte, 1 for true and 0 for false; reading treats any nonzero
        // byte as true.
        dest.writeByte(this.isChoice ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side misreads
     * the rest.
     */
    protected PoiItemBean(Parcel in) {
        this.poiTitle = in.readString();
        this.poiSnippet = in.readString();
        this.latLonPoint = in.readParcelable(LatLonPoint.class.getClassLoader());
        this.isChoice = in.readByte() != 0;
    }

    /**
     * Android uses this CREATOR to rebuild instances; newArray gives an array of nulls.
     */
    public static final Parcelable.Creator<PoiItemBean> CREATOR = new Parcelable.Creator<PoiItemBean>() {
        @Override
        public PoiItemBean createFromParcel(Parcel source) {
            return new PoiItemBean(source);
        }

        @Override
        public PoiItemBean[] newArray(int size) {
            return new PoiItemBean[size];
        }
    };
}
