/*
 * Carries one contact's name, contact channels, address and location so it can travel between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must read and write
 * the same fields in the same order, and CREATOR is what the platform uses to rebuild instances.
 * Two helpers split the comma-separated address, either for display on several lines or to get
 * just the street part.
 */
package de.fenrovex.mediapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Berater implements Parcelable {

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
	 * Reads eight strings and then three doubles; this order has to match writeToParcel exactly,
	 * or values land in the wrong fields.
	 */
	public Berater(final Parcel in) {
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

	public Berater() {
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

	public static final Parcelable.Creator<Berater> CREATOR = new Creator<Berater>() {
		@Override
		public Berater createFromParcel(final Parcel source) {
			return new Berater(source);
		}

		@Override
		public Berater[] newArray(final int size) {
			return new Berater[size];
		}
	};

	/**
	 * With exactly three comma parts the first goes on its own line and the other two share a
	 * line, so "A,B,C" becomes "A\nB C"; any other count returns the address unchanged. Spaces
	 * around the commas are kept, and address must not be null.
	 */
	public String getFormattedAddress() {
		final String[] split = address.split(",");
		
		final StringBuilder stringBuilder = new StringBuilder();

		if(split.length == 3) {
			stringBuilder.append(split[0] + "\n");
			stringBuilder.append(split[1] + " ");
			stringBuilder.append(split[2]);	
		} else {
			stringBuilder.append(address);
		}
		
		return stringBuilder.toString();
	}
	
	/**
	 * Returns the first of exactly three comma parts, so "A,B,C" yields "A"; any other count gives
	 * back the whole address.
	 */
	public String getStreet() {
		final String[] split = address.split(",");
		if(split.length == 3) {
			return split[0];
		}
		return address;
	}
}
