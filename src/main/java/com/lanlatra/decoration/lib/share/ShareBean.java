/*
 * Carries the content of one share action (text, titles, image and target URLs, mini-program path
 * and id) between screens as a Parcelable. writeToParcel and the Parcel constructor handle the
 * same fields in the same order. The platform enum travels as its ordinal, with -1 standing for
 * null. ShareDialog stamps platform when a button is tapped and reads the remaining fields to
 * build the share media.
 */
package com.lanlatra.decoration.lib.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享数据bean
 */

public class ShareBean implements Parcelable{

    public SHARE_MEDIA platform;
    // 分享的文本
    public String text;
    // 标题
    public String title;
    // 描述文本
    public String description;
    // 图片url
    public String imageUrl;
    // 目标页面url
    public String targetUrl;
    // 朋友圈标题
    public String circleTitle;
    // 缩略图的url
    public String thumbUrl;
    public int shareStyle;
    /**
     * Default image resource; ShareDialog falls back to it for thumbnails and covers whenever
     * imageUrl is empty.
     */
    public int shareIcon = R.drawable.app_share_icon;
    public int flags = -1;

    public String miniPath;
    public String miniUserName;
    public String id;
    public String extra;


    public ShareBean(){}

    protected ShareBean(Parcel in) {
        // Reads must match writeToParcel field for field, so a new field has to be added at the
        // same position in both methods or every later value shifts.
        int tmpPlatform = in.readInt();
        // An ordinal of -1 restores null; any other value indexes SHARE_MEDIA.values(), so both
        // sides must see the same enum order.
        this.platform = tmpPlatform == -1 ? null : SHARE_MEDIA.values()[tmpPlatform];
        this.text = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.targetUrl = in.readString();
        this.circleTitle = in.readString();
        this.thumbUrl = in.readString();
        this.shareStyle = in.readInt();
        this.shareIcon = in.readInt();
        this.miniPath = in.readString();
        this.miniUserName = in.readString();
        this.id = in.readString();
        this.extra = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.platform == null ? -1 : this.platform.ordinal());
        dest.writeString(this.text);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.targetUrl);
        dest.writeString(this.circleTitle);
        dest.writeString(this.thumbUrl);
        dest.writeInt(this.shareStyle);
        dest.writeInt(this.shareIcon);
        dest.writeString(miniPath);
        dest.writeString(miniUserName);
        dest.writeString(id);
        dest.writeString(extra);
    }

    public static final Creator<ShareBean> CREATOR = new Creator<ShareBean>() {
        public ShareBean createFromParcel(Parcel source) {
            return new ShareBean(source);
        }

        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };
}
