/*
 * Holds one picture of a post together with a caption and two int flags, and carries all four
 * across Android component boundaries as a Parcelable, with the Image nested inside it.
 */
package com.lanlatra.galaxy.community.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a post being written, with its caption and its two on/off flags.
 */
public class Publish implements Parcelable {

    public Image image;
    public String text;
    public int selected;
    public int checked;

    public Publish() {
    }

    /**
     * Reads image, text, selected and checked in the order writeToParcel writes them; both methods
     * must change together, or every later field is read from the wrong bytes.
     */
    private Publish(Parcel in) {
        image = in.readParcelable(Image.class.getClassLoader());
        text = in.readString();
        selected = in.readInt();
        checked = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(image, flags);
        dest.writeString(text);
        dest.writeInt(selected);
        dest.writeInt(checked);
    }

    public static final Parcelable.Creator<Publish> CREATOR = new Parcelable.Creator<Publish>() {

        @Override
        public Publish createFromParcel(Parcel source) {
            return new Publish(source);
        }

        @Override
        public Publish[] newArray(int size) {
            return new Publish[size];
        }
    };
}
