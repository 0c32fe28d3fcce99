/*
 * Carries one picture of a list between screens through a Parcel. The Parcel constructor and
 * writeToParcel must handle the seven fields in the same order, and CREATOR rebuilds the object
 * from that Parcel.
 */
package com.lanlatra.galaxy.picture.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 效果图列表中的一张图片，在列表与大图页之间传递
 */
public class RenderingsMitoBean implements Parcelable {

	public String picId;
	public String title;
	public String url;
	public String tags;
	public String likeCount;
	/** 是否已喜欢，1是0否 **/
	public int liked;
	public int seenCount;

	public RenderingsMitoBean() {
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them, so a new field must go at the
	 * same position in both methods or every later field is read wrongly.
	 */
	protected RenderingsMitoBean(Parcel in) {
		picId = in.readString();
		title = in.readString();
		url = in.readString();
		tags = in.readString();
		likeCount = in.readString();
		liked = in.readInt();
		seenCount = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(picId);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(tags);
		dest.writeString(likeCount);
		dest.writeInt(liked);
		dest.writeInt(seenCount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RenderingsMitoBean> CREATOR = new Creator<RenderingsMitoBean>() {
		@Override
		public RenderingsMitoBean createFromParcel(Parcel in) {
			return new RenderingsMitoBean(in);
		}

		@Override
		public RenderingsMitoBean[] newArray(int size) {
			return new RenderingsMitoBean[size];
		}
	};
}
