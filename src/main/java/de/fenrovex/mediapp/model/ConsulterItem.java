/*
 * Holds the same contact and location fields as Berater and is passed between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel have to agree on which fields are
 * written and in what order.
 */
package de.fenrovex.mediapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsulterItem implements Parcelable {

	public String name;
	public String designation;
	public String address;
	public String photo;
	public String video;
	public String telephone;
	public String mobile;
	public String fax;
	public String mail;
	public String url;
	
	public double latitude;
	public double longitude;
	public double distance;

	/**
	 * Eight strings come first, then latitude, longitude and distance, in the same order that
	 * writeToParcel writes them.
	 */
	public ConsulterItem(final Parcel in) {
		this.name = in.readString();
		this.designation = in.readString();
		this.address = in.readString();
		this.photo = in.readString();
		this.video = in.readString();
		this.telephone = in.readString();
		this.mobile = in.readString();
		this.mail = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.distance = in.readDouble();
	}

	public ConsulterItem() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(name);
		dest.writeString(designation);
		dest.writeString(address);
		dest.writeString(photo);
		dest.writeString(video);
		dest.writeString(telephone);
		dest.writeString(mobile);
		dest.writeString(mail);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(distance);
	}

	/**
	 * The platform calls createFromParcel to rebuild an instance and newArray to size arrays of
	 * them.
	 */
	public static final Parcelable.Creator<ConsulterItem> CREATOR = new Creator<ConsulterItem>() {
		@Override
		public ConsulterItem createFromParcel(final Parcel source) {
			return new ConsulterItem(source);
		}

		@Override
		public ConsulterItem[] newArray(final int size) {
			return new ConsulterItem[size];
		}
	};
	
}
