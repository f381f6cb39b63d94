/*
 * Holds one photo's paths, thumbnail size and selection state, and can pass between Android
 * components as a Parcelable or through Java serialization. Identity rests only on originalPath:
 * equals and hashCode both ignore every other field, so two models for the same file match in sets
 * and lists whatever their selection. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.quadavan.hiyd.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PhotoModel implements Serializable, Parcelable {
	private static final long serialVersionUID = 1L;

	public PhotoModel(String originalPath, boolean isCheck) {
		this.originalPath = originalPath;
		this.isChecked = isCheck;
	}

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public PhotoModel() {
	};

	/**
	 * Reads in writeToParcel's order; time is not in the parcel, so an unparceled copy has time 0.
	 */
	public PhotoModel(Parcel p) {
		id = p.readLong();
		smallPath = p.readString();
		smallWidth = p.readInt();
		smallHeight = p.readInt();
		originalPath = p.readString();
		src = p.readString();
		// Each boolean travels as one byte, with nonzero meaning true.
		isChecked = p.readByte() != 0;
		defaultSmall = p.readByte() != 0;
	}

	public long id;
	public long time;
	public String smallPath;
	public int smallWidth;
	public int smallHeight;
	public String originalPath;
	public String src;
	public boolean isChecked;
	public boolean defaultSmall;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes originalPath alone, so a null path gives 31, which keeps it consistent with
		// equals.
		result = prime * result + ((originalPath == null) ? 0 : originalPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof PhotoModel))
			return false;
		PhotoModel other = (PhotoModel) obj;
		if (originalPath == null) {
			if (other.originalPath != null)
				return false;
		} else if (!originalPath.equals(other.originalPath))
			return false;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(smallPath);
		dest.writeInt(smallWidth);
		dest.writeInt(smallHeight);
		dest.writeString(originalPath);
		dest.writeString(src);
		dest.writeByte((byte) (isChecked ? 1 : 0));
		dest.writeByte((byte) (defaultSmall ? 1 : 0));
	}

	public static Creator<PhotoModel> CREATOR = new Creator<PhotoModel>() {

		@Override
		public PhotoModel[] newArray(int size) {
			return new PhotoModel[size];
		}

		@Override
		public PhotoModel createFromParcel(Parcel source) {
			return new PhotoModel(source);
		}
	};
}
