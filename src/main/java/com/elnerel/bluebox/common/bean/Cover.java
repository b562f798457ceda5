/*
 * Media descriptor that carries its type, height, width and URL as strings. It is made Parcelable
 * so it can travel in Intents and Bundles.
 */
package com.elnerel.bluebox.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片/视频
 */
public class Cover implements Parcelable {
	String type;
	String mediaHeight;
	String mediaWidth;
	String absoluteMediaUrl;

	public void setType(String type) {
		this.type = type;
	}
	public String getMediaHeight() {
		return mediaHeight;
	}
	public void setMediaHeight(String mediaHeight) {
		this.mediaHeight = mediaHeight;
	}
	public String getMediaWidth() {
		return mediaWidth;
	}
	public void setMediaWidth(String mediaWidth) {
		this.mediaWidth = mediaWidth;
	}
	public String getAbsoluteMediaUrl() {
		return absoluteMediaUrl;
	}
	public void setAbsoluteMediaUrl(String absoluteMediaUrl) {
		this.absoluteMediaUrl = absoluteMediaUrl;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (type, height, width, URL) must match the read order in
		// createFromParcel; swapping two writes would silently swap those fields on the receiving
		// side.
		dest.writeString(type);
		dest.writeString(mediaHeight);
		dest.writeString(mediaWidth);
		dest.writeString(absoluteMediaUrl);
	}

	public static final Parcelable.Creator<Cover> CREATOR = new Parcelable.Creator<Cover>() {
		public Cover createFromParcel(Parcel source) {
			Cover c = new Cover();
			c.type = source.readString();
			c.mediaHeight = source.readString();
			c.mediaWidth = source.readString();
			c.absoluteMediaUrl = source.readString();
			return c;
		}

		// Used by the framework to unparcel arrays of covers.
		public Cover[] newArray(int size) {
			return new Cover[size];
		}
	};
}
