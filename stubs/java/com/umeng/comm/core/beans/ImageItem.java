// Stand-in for the Umeng community SDK's ImageItem: one picture in three sizes.
package com.umeng.comm.core.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable {
    public String thumbnail;
    public String middleImageUrl;
    public String originImageUrl;

    public ImageItem(String thumbnail, String middleImageUrl, String originImageUrl) {
        this.thumbnail = thumbnail;
        this.middleImageUrl = middleImageUrl;
        this.originImageUrl = originImageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnail);
        dest.writeString(middleImageUrl);
        dest.writeString(originImageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in.readString(), in.readString(), in.readString());
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
