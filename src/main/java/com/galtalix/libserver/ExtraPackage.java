/*
 * Holds one purchasable extra package and lets Android pass it between components as a Parcel. All
 * fields are fixed at construction except the purchased and downloaded flags, which callers may
 * change later. assetsList always starts empty and callers fill it afterwards. writeToParcel and
 * the private Parcel constructor must handle the fields in exactly the same order.
 */
package com.galtalix.libserver;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

public class ExtraPackage implements Parcelable {
	public final long id;
	public final String title;
	public final String description;
	public final double price;
	public final String thumbnail;
	public final int minAppVer;
	public final int version;
	public final List<String> assetsList;
	public final PayType payType;
	public final String ean;
	public final String packageName;
	/** Position in the parent data source. Used to track the original position of the package within the parent data source  */
	public final int position;

	/**
	 * Mutable on purpose: PackagesDb.updateDownloadedState can switch downloaded from false to
	 * true on an existing instance.
	 */
	public boolean purchased;
	public boolean downloaded;
	public static enum PayType {
		PayPal,
		BN,
	}

	public ExtraPackage(long id, String title, String description,
			double price, String thumbnail, int minAppVer, int version,
			PayType payType, String packageName, String ean,
			boolean purchased, boolean downloaded, int position) {
		this.position = position;
		this.id = id;
		this.title = title;
		this.description = description;
		this.price = price;
		this.thumbnail = thumbnail;
		this.minAppVer = minAppVer;
		this.version = version;
		this.purchased = purchased;
		this.downloaded = downloaded;
		// Always empty here; PackagesDb.getPackages adds the stored asset URLs after construction.
		this.assetsList = new LinkedList<String>();
		this.payType = payType;
		// ean and packageName are kept only for BN packages; for PayPal both become null whatever
		// the caller passed.
		if(payType == PayType.BN) {
			this.ean = ean;
			this.packageName = packageName;
		}
		else {
			this.ean = null;
			this.packageName = null;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(title);
		out.writeString(description);
		out.writeDouble(price);
		out.writeString(thumbnail);
		out.writeInt(minAppVer);
		out.writeInt(version);
		out.writeStringList(assetsList);
		// Booleans travel as 1 or 0 and are read back with ==1.
		out.writeInt(purchased?1:0);
		out.writeInt(downloaded?1:0);
		// Written by enum name and read back with valueOf, so payType must not be null here.
		out.writeString(payType.name());
		out.writeString(packageName);
		out.writeString(ean);
		out.writeInt(position);
	}

	/**
	 * Reads must mirror writeToParcel's order. The constructor skips the BN check, so ean and
	 * packageName come back exactly as they were written.
	 */
	private ExtraPackage(Parcel in) {
		this.id = in.readLong();
		this.title = in.readString();
		this.description = in.readString();
		this.price = in.readDouble();
		this.thumbnail = in.readString();
		this.minAppVer = in.readInt();
		this.version = in.readInt();
		this.assetsList = new LinkedList<String>();
		in.readStringList(assetsList);
		this.purchased = in.readInt()==1;
		this.downloaded = in.readInt()==1;
		this.payType = PayType.valueOf(in.readString());
		this.packageName = in.readString();
		this.ean = in.readString();
		this.position = in.readInt();
	}

	public static final Parcelable.Creator<ExtraPackage> CREATOR = new Parcelable.Creator<ExtraPackage>() {
		@Override
		public ExtraPackage createFromParcel(Parcel in) {
			return new ExtraPackage(in);
		}

		@Override
		public ExtraPackage[] newArray(int size) {
			return new ExtraPackage[size];
		}
	};
}
