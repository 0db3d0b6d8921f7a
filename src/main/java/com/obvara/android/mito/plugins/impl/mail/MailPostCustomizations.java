/*
 * Mail-specific part of a post, holding its recipient list. The list travels through a Parcel
 * after the base fields, goes into the JSON under "contacts", and is added to the mail plugin's
 * recent contacts in preprocess. contacts may be null after removeContacts or after reading a
 * parcel with a null array, and the other methods check for that.
 */
package com.obvara.android.mito.plugins.impl.mail;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.post.MitoNetworkPostCustomizations;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailPostCustomizations extends MitoNetworkPostCustomizations{
	
	private ArrayList<MailContact> contacts = new ArrayList<MailContact>();

	public MailPostCustomizations(Context context) {
		super(context, MailPlugin.KIND);
	}
	
	public MailPostCustomizations(Parcel in) {
		super(in);
		Parcelable[] concreteArray = in.readParcelableArray(MailContact.class.getClassLoader());
		// A null parcel array leaves contacts null, keeping it distinct from an empty list.
		contacts = concreteArray == null ? null : new ArrayList<MailContact>();
		if (concreteArray != null) for(Parcelable p : concreteArray){
			contacts.add((MailContact)p);
		}
	}
	
	@Override
	public void clear() {
		super.clear();
		if (contacts != null)
			contacts.clear();
	}
	
	public JSONArray contactsToJSONArray(){
		JSONArray j = new JSONArray();
		if(contacts != null){
			for(MailContact c: contacts){
				j.put(c.toJSONObject());
			}
		}
		return j;
	}
	
	public boolean hasContacts(){
		return contacts != null && contacts.size() > 0;
	}
	
	public void setContacts(ArrayList<MailContact> contacts){
		// Passing null gives an empty list rather than null, and the given list itself is kept,
		// not copied.
		this.contacts = contacts == null ? new ArrayList<MailContact>(): contacts;
	}
	
	public void removeContacts(){
		this.contacts = null;
	}
	
	public ArrayList<MailContact> getContacts(){
		return contacts;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		// Base fields are written first, matching the order the parcel constructor reads them.
		parcel.writeParcelableArray(contacts == null ? null : contacts.toArray(new MailContact[contacts.size()]), i);
	}
	
	public static final Creator<MailPostCustomizations> CREATOR = new Creator<MailPostCustomizations>() {
		
		public MailPostCustomizations createFromParcel(Parcel source) {
			return new MailPostCustomizations(source);
		}
		
		public MailPostCustomizations[] newArray(int size) {
			return new MailPostCustomizations[size];
		}
	}
	;

	
	@Override
	public JSONObject toJSON() {
		JSONObject j = super.toJSON();
		try {

			JSONArray jContacts = new JSONArray();
			// With null contacts the "contacts" key is omitted entirely; with an empty list an
			// empty array is sent.
			if(this.contacts != null){
				for(MailContact contact : contacts){
					JSONObject jContact = new JSONObject();
					// "select" is always sent as true, whatever the contact's own selected flag
					// holds.
					jContact.putOpt("select", true);
					jContact.putOpt("email", contact.getEmail());
					jContact.putOpt("name", contact.getDisplayName());
					jContacts.put(jContact);
				}
				j.putOpt("contacts", jContacts);
			}
		} catch (Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}

		return j;
	}
	
	@Override
	public void preprocess() {
		super.preprocess();
		if(this.contacts != null && this.contacts.size() > 0){
			// The engine must have a MailPlugin registered under KIND, or the cast or the
			// following call fails.
			MailPlugin mp = (MailPlugin) MitoEngine.getInstance(super.getContext()).getPluginByKind(MailPlugin.KIND);
			MailDatabase md = mp.getDatabaseInstance();
			md.addRecentlyuserEMails(contacts);
		}
	}
	
	
}
