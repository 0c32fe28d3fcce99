// Stand-in for the Umeng community SDK's CommUser: a community user.
package com.umeng.comm.core.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class CommUser implements Parcelable {

    public enum Permisson {
        COMMON_USER(0), ADMIN(1), SUPPER_ADMIN(2);

        public final int mPerm;

        Permisson(int perm) {
            mPerm = perm;
        }
    }

    public String id;
    public String name;
    public String iconUrl;
    public boolean isFollowed;
    public Permisson permisson = Permisson.COMMON_USER;

    public CommUser() {
    }

    protected CommUser(Parcel in) {
        id = in.readString();
        name = in.readString();
        iconUrl = in.readString();
        isFollowed = in.readByte() != 0;
        permisson = Permisson.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeInt(permisson.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommUser> CREATOR = new Creator<CommUser>() {
        @Override
        public CommUser createFromParcel(Parcel in) {
            return new CommUser(in);
        }

        @Override
        public CommUser[] newArray(int size) {
            return new CommUser[size];
        }
    };
}
