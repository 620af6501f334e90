/*
 * Parcelable carrier for a set of driver fields, all held as keyed entries in a single Bundle.
 * Each getter and setter pair reads or writes one key, writeToParcel writes the whole Bundle, and
 * CREATOR builds a new instance and replaces its Bundle with the one read back. Keys never set
 * come back as the Bundle defaults.
 */
package org.valleLor.server.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class IntentBean implements Parcelable{

	/** 司机信息数据Bundle */
	private Bundle mBundle;
	
	{
		// Instance initializer runs for every construction, so setters work on a fresh object;
		// createFromParcel then swaps this Bundle for the one read from the parcel.
		mBundle = new Bundle();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(mBundle);
	}

	/**
	 * Raw Creator type, so callers get an Object back from createFromParcel unless they cast.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public IntentBean createFromParcel(Parcel in) {
			IntentBean ti = new IntentBean();
			// The Bundle is the only thing written, so reading it back is the whole restore.
			ti.mBundle = in.readBundle();
			return ti;
		}

		public IntentBean[] newArray(int size) {
			return new IntentBean[size];
		}
	};

	public String getUid() {
		return mBundle.getString("uid");
	}

	public void setUid(String uid) {
		mBundle.putString("uid", uid);
	}

	public String getNameId() {
		return mBundle.getString("nameId");
	}

	public void setNameId(String nameId) {
		mBundle.putString("nameId", nameId);
	}

	public String getName() {
		return mBundle.getString("name");
	}

	public void setName(String name) {
		mBundle.putString("name", name);
	}

	public String getLatitude() {
		return mBundle.getString("latitude");
	}

	public void setLatitude(String latitude) {
		mBundle.putString("latitude", latitude);
	}

	public String getLongitude() {
		return mBundle.getString("longitude");
	}

	public void setLongitude(String longitude) {
		mBundle.putString("longitude", longitude);
	}

	public String getQrcode() {
		return mBundle.getString("qrcode");
	}

	public void setQrcode(String qrcode) {
		mBundle.putString("qrcode", qrcode);
	}

	public String getLisecen_id() {
		return mBundle.getString("lisecen_id");
	}

	public void setLisecen_id(String lisecen_id) {
		mBundle.putString("lisecen_id", lisecen_id);
	}

	public String getSex() {
		return mBundle.getString("sex");
	}

	public void setSex(String sex) {
		mBundle.putString("sex", sex);
	}

	public String getMobile() {
		return mBundle.getString("mobile");
	}

	public void setMobile(String mobile) {
		mBundle.putString("mobile", mobile);
	}

	public int getAge() {
		// Returns 0 when "age" was never set.
		return mBundle.getInt("age");
	}

	public void setAge(int age) {
		mBundle.putInt("age", age);
	}

	/**
	 * Returns null when no image bytes were stored.
	 */
	public byte[] getImageText() {
		return mBundle.getByteArray("imageText");
	}

	public void setImageText(byte[] imageText) {
		mBundle.putByteArray("imageText", imageText);
	}

	/**
	 * Returns 0.0 when "distance" was never set.
	 */
	public double getDistance() {
		return mBundle.getDouble("distance");
	}

	public void setDistance(double distance) {
		mBundle.putDouble("distance", distance);
	}
}
