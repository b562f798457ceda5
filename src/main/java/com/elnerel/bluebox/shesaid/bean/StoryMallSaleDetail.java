/*
 * One product entry of a story's sale details, carrying a description, an optional product id and
 * an optional image, and able to travel through an Android Parcel.
 */
package com.elnerel.bluebox.shesaid.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnerel.bluebox.common.bean.Cover;

public class StoryMallSaleDetail implements Parcelable {
	String describe;
	String mallProductId;
	Cover image;

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getMallProductId() {
		return mallProductId;
	}

	public void setMallProductId(String mallProductId) {
		this.mallProductId = mallProductId;
	}

	public Cover getImage() {
		return image;
	}

	public void setImage(Cover image) {
		this.image = image;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(describe);
		dest.writeString(mallProductId);
		dest.writeParcelable(image, flags);
	}
	
	public static final Parcelable.Creator<StoryMallSaleDetail> CREATOR = new Parcelable.Creator<StoryMallSaleDetail>() {
		public StoryMallSaleDetail createFromParcel(Parcel source) {
			return new StoryMallSaleDetail(source);
		}

		public StoryMallSaleDetail[] newArray(int size) {
			return new StoryMallSaleDetail[size];
		}
	};
	
	StoryMallSaleDetail(Parcel source){
		describe=source.readString();
		mallProductId=source.readString();
		// Uses Cover's class loader so the nested Parcelable can be re-created, and a null image
		// written by writeParcelable comes back as null.
		image=source.readParcelable(Cover.class.getClassLoader());
	}

	public StoryMallSaleDetail(){}
}
