/*
 * Email recipient value holding an address, a display name and a selected flag. toJSONObject
 * writes these under the NAME_FIELD, EMAIL_FIELD and SELECTED_FIELD keys, and the Parcelable
 * methods pass the contact between components. The private parcel constructor must read the fields
 * in the same order that writeToParcel writes them.
 */
package com.obvara.android.mito.plugins.impl.mail;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

public class MailContact implements Parcelable{
	
	private String mEmail;
	private String mDisplayName;
	private boolean mSelected;
	
	public static final String NAME_FIELD = "NAME_FIELD";
	public static final String EMAIL_FIELD = "EMAIL_FIELD";
	public static final String SELECTED_FIELD = "SELECTED_FIELD";
	
	public String getDisplayName() {
		return mDisplayName;
	}
	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}
	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}
	public boolean isSelected() {
		return mSelected;
	}
	public void setSelected(boolean mSelected) {
		this.mSelected = mSelected;
	}
	
	public JSONObject toJSONObject(){
		JSONObject j = new JSONObject();
		// A failing put is logged and reported to Crashlytics, and the partly filled object is
		// still returned; with org.json a null name or email leaves that key out.
		try{
			j.put(NAME_FIELD, mDisplayName);
			j.put(EMAIL_FIELD, mEmail);
			j.put(SELECTED_FIELD, mSelected);
		} catch(Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
		return j;
	}
	
	// ======================================
	// Parcelable methods
	// ======================================
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Nulls are written as empty strings, so a null email or name reads back as an empty
		// string after a parcel round trip, never as null.
		out.writeString(mEmail != null ? mEmail : "");
		out.writeString(mDisplayName != null ? mDisplayName : "");
		out.writeInt(mSelected ? 1 : 0);
	}
	
	public MailContact(){
		
	}
	
	public static final Creator<MailContact> CREATOR = new Creator<MailContact>() {
		public MailContact createFromParcel(Parcel in) {
			return new MailContact(in);
		}
		
		public MailContact[] newArray(int size) {
			return new MailContact[size];
		}
	};
	
	/**
	 * Reads email, then name, then the flag, matching writeToParcel; any nonzero int becomes true.
	 */
	private MailContact(Parcel in) {
		mEmail = in.readString();
		mDisplayName = in.readString();
		mSelected = in.readInt() != 0;
	}
}
