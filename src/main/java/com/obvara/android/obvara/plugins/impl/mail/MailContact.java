/*
 * Holds one mail recipient (display name, address and a selected flag) and moves it between
 * screens as a Parcelable and into JSON. Writing and reading the Parcel must keep the same field
 * order. The selected flag travels with the contact, which is how the picker remembers which rows
 * were ticked.
 */
package com.obvara.android.obvara.plugins.impl.mail;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

public class MailContact implements Parcelable {

	/**
	 * These constants double as the JSON keys written by toJSONObject.
	 */
	public static final String NAME_FIELD = "NAME_FIELD";
	public static final String EMAIL_FIELD = "EMAIL_FIELD";
	public static final String SELECTED_FIELD = "SELECTED_FIELD";

	/*******************************************************************************************************************
	 *
	 * 								PRIVATE FIELDS
	 *
	 *******************************************************************************************************************/

	private String mDisplayName;
	private String mEmail;
	private boolean mSelected;

	/*******************************************************************************************************************
	 *
	 * 								 PUBLIC METHODS
	 *
     *******************************************************************************************************************/

	public MailContact() {
		// Do nothing
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}

	public JSONObject toJSONObject() {
		JSONObject jsonObject = new JSONObject();

		try {
			// Android's JSONObject removes the key when the value is null, so a contact without a
			// name or address yields an object missing that field.
			jsonObject.put(NAME_FIELD, mDisplayName);
			jsonObject.put(EMAIL_FIELD, mEmail);
			jsonObject.put(SELECTED_FIELD, mSelected);
		} catch (Exception e) {
			// Any failure is logged and reported, and the possibly partial object is still
			// returned.
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.getInstance().core.logException(e);
		}
		return jsonObject;
	}

	/*******************************************************************************************************************
	 *
	 * 								 PARCELABLE CREATION
	 *
     *******************************************************************************************************************/

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null fields are written as empty strings, so a contact that crosses a Parcel comes back
		// with "" instead of null; for example, a manually built contact with no name reads back
		// with an empty display name.
		dest.writeString(mEmail == null ? "" : mEmail);
		dest.writeString(mDisplayName == null ? "" : mDisplayName);
		dest.writeInt(mSelected ? 1 : 0);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public MailContact createFromParcel(Parcel param) {
			return new MailContact(param);
		}

		@Override
		public MailContact[] newArray(int param) {
			return new MailContact[param];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes: email, name, then the selected flag as an
	 * int where any nonzero value means true.
	 */
	private MailContact(Parcel parcel) {
		mEmail = parcel.readString();
		mDisplayName = parcel.readString();
		mSelected = parcel.readInt() != 0;
	}

}
