package com.lanlatra.galaxy.community.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture to post: a local image picked or taken, its selection state in the picker and the
 * state of its upload.
 */
public class Image implements Parcelable {

    public int id;
    public String folder;
    /**
     * Path of the local file; it is what gets uploaded.
     */
    public String fileName;
    public long size;
    public Uri thumbnail;
    public Uri uri;
    public int orientation;
    /**
     * 1 while selected in the picker, else 0.
     */
    public int status;
    /**
     * Address of the picture on the server once uploaded.
     */
    public String url;
    /**
     * Text that stands for the uploaded picture in a post's content.
     */
    public String postText;
    /**
     * -1 not uploaded, 0 uploading, 1 uploaded.
     */
    public int uploadState = -1;

    public Image(int id, String folder, String fileName, long size, Uri thumbnail, Uri uri, int orientation) {
        this.id = id;
        this.folder = folder;
        this.fileName = fileName;
        this.size = size;
        this.thumbnail = thumbnail;
        this.uri = uri;
        this.orientation = orientation;
    }

    private Image(Parcel in) {
        id = in.readInt();
        folder = in.readString();
        fileName = in.readString();
        size = in.readLong();
        thumbnail = in.readParcelable(Uri.class.getClassLoader());
        uri = in.readParcelable(Uri.class.getClassLoader());
        orientation = in.readInt();
        status = in.readInt();
        url = in.readString();
        postText = in.readString();
        uploadState = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(folder);
        dest.writeString(fileName);
        dest.writeLong(size);
        dest.writeParcelable(thumbnail, 0);
        dest.writeParcelable(uri, 0);
        dest.writeInt(orientation);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeString(postText);
        dest.writeInt(uploadState);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {

        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
