// Stand-in for the Umeng community SDK's Topic: a topic, equal to another with the same id.
package com.umeng.comm.core.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Topic implements Parcelable {
    public String id;
    public String name;
    public String desc;
    public String icon;
    public long fansCount;
    public long feedCount;
    public boolean isFocused;
    public List<ImageItem> imageItems = new ArrayList<ImageItem>();

    public Topic() {
    }

    protected Topic(Parcel in) {
        id = in.readString();
        name = in.readString();
        desc = in.readString();
        icon = in.readString();
        fansCount = in.readLong();
        feedCount = in.readLong();
        isFocused = in.readByte() != 0;
        in.readTypedList(imageItems, ImageItem.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Topic && TextUtils.equals(id, ((Topic) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(icon);
        dest.writeLong(fansCount);
        dest.writeLong(feedCount);
        dest.writeByte((byte) (isFocused ? 1 : 0));
        dest.writeTypedList(imageItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel in) {
            return new Topic(in);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
