/*
 * Holds one image's identifiers, file location, URIs and selection and rotation state, and lets it
 * pass between components as a Parcelable. writeToParcel writes eight fields, and CREATOR rebuilds
 * an Image from them through the private Parcel constructor.
 */
package com.lanlatra.galaxy.discuz.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {

    public int id;
    public String folder;
    public String filePath;
    /**
     * An int flag that starts at 0 and survives parceling.
     */
    public int selected = 0;
    public Uri uri;
    public Uri thumbnail;
    public long size;
    public int orientation;
    public String displayName;
    /**
     * -1 until set; neither constructor assigns it, but it is parceled.
     */
    public int rotation = -1;

    /**
     * Leaves displayName null; the only difference from the second constructor.
     */
    public Image(int id, String folder, String filePath, long size, Uri thumbnail, Uri uri,
                 int orientation) {
        this.id = id;
        this.folder = folder;
        this.filePath = filePath;
        this.size = size;
        this.thumbnail = thumbnail;
        this.uri = uri;
        this.orientation = orientation;
    }

    public Image(int id, String folder, String filePath, long size, Uri thumbnail, Uri uri,
                 String displayName, int orientation) {
        this.id = id;
        this.folder = folder;
        this.filePath = filePath;
        this.size = size;
        this.thumbnail = thumbnail;
        this.uri = uri;
        this.displayName = displayName;
        this.orientation = orientation;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together. displayName and size are not in the parcel, so a copy read back has null and
     * 0.
     */
    private Image(Parcel in) {
        id = in.readInt();
        selected = in.readInt();
        folder = in.readString();
        filePath = in.readString();
        thumbnail = in.readParcelable(Uri.class.getClassLoader());
        uri = in.readParcelable(Uri.class.getClassLoader());
        orientation = in.readInt();
        rotation = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Leaves out size, displayName and rotation.
        StringBuilder sb = new StringBuilder();
        sb.append("mId:").append(id)
                .append(", mSelected:").append(selected)
                .append(", mFolder:").append(folder)
                .append(", mFilePath:").append(filePath)
                .append(", mThumbnail:").append(thumbnail)
                .append(", mUri:").append(uri)
                .append(", mOrientation:").append(orientation);
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(selected);
        dest.writeString(folder);
        dest.writeString(filePath);
        // Written with flags 0; null URIs are allowed and read back as null.
        dest.writeParcelable(thumbnail, 0);
        dest.writeParcelable(uri, 0);
        dest.writeInt(orientation);
        dest.writeInt(rotation);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            // Used by Android when unparceling arrays of Image.
            return new Image[size];
        }
    };

}
