/*
 * Keeps the recipient list for a mail post on top of the shared network post customizations.
 * Recipients arrive from the contact picker through addMailContacts and are written into the post
 * JSON as a "contacts" array. During preprocess they are also saved on the account as recently
 * used addresses. The list field has three states: a non-empty list, an empty list, or null after
 * removeContacts; every reader here checks for null.
 */
package com.obvara.android.obvara.plugins.impl.mail;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.model.socialaccounts.MailAccount;
import com.obvara.android.obvara.model.socialaccounts.SocialAccount;
import com.obvara.android.obvara.post.MitoNetworkPostCustomizations;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailPostCustomizations extends MitoNetworkPostCustomizations {

	/*******************************************************************************************************************
	 *
	 * 								PRIVATE FIELDS
	 *
     *******************************************************************************************************************/

	private List<MailContact> contacts = new ArrayList<MailContact>();

	/*******************************************************************************************************************
	 *
	 * 								PUBLIC API
	 *
     *******************************************************************************************************************/

	public MailPostCustomizations(Context context, SocialAccount socialAccount) {
		super(context, socialAccount);
		clear();
	}

	/*******************************************************************************************************************
	 *
	 * 								GETTERS/SETTERS
	 *
     *******************************************************************************************************************/

	@Override
	public void clear() {
		super.clear();

		// After removeContacts the field is null and stays null here; clear only empties an
		// existing list.
		if (contacts != null) {
			contacts.clear();
		}
	}

	public boolean hasContacts() {
		// True only for a non-null list with at least one entry.
		return  (contacts != null && contacts.size() > 0) ? true : false;
	}

	public void removeContacts() {
		// Null rather than empty, so getContacts returns null afterwards and getPostJson leaves
		// out the "contacts" key altogether.
		contacts = null;
	}

	public List<MailContact> getContacts() {
		return contacts;
	}

	public void setContacts(ArrayList<MailContact> contacts) {
		// A null argument is stored as an empty list, so the post then sends an empty array rather
		// than no key.
		this.contacts = contacts == null ? new ArrayList<MailContact>() : contacts;
	}

	@Override
	public MitoNetworkPostCustomizations clone() throws CloneNotSupportedException {
		MailPostCustomizations temp = (MailPostCustomizations) super.clone();

		if (contacts != null) {
			// The list is new but holds the same MailContact objects, so changing a contact's
			// fields through the clone also changes it in the original.
			List<MailContact> clonedContactsList = new ArrayList<>();
			for (MailContact contact : contacts) {
				clonedContactsList.add(contact);
			}

			temp.contacts = clonedContactsList;
		}

		return temp;
	}

	@Override
	public JSONObject getPostJson() {
		JSONObject postJsonObject = super.getPostJson();

		try {
			JSONArray contactsJsonArray = new JSONArray();
			if (contacts != null) {
				for (MailContact contact : contacts) {
					JSONObject contactJsonObject = new JSONObject();
					// Every listed contact is sent with selected true, whatever its own flag
					// holds.
					contactJsonObject.putOpt("selected", true);
					contactJsonObject.putOpt("email", contact.getEmail());
					contactJsonObject.putOpt("name", contact.getDisplayName());

					contactsJsonArray.put(contactJsonObject);
				}

				// Added only when the list exists; an empty list produces an empty "contacts"
				// array.
				postJsonObject.putOpt("contacts", contactsJsonArray);
			}
		} catch (Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.getInstance().core.logException(e);
		}

		return postJsonObject;
	}

	public void addMailContacts(ArrayList<MailContact> selectedUsers) {

		// A null selection moves the recipients to the null state, while any list, even an empty
		// one, replaces them.
		if (selectedUsers == null) {
			removeContacts();
		} else {
			setContacts(selectedUsers);
		}
	}

	/*******************************************************************************************************************
	 *
	 * 								OVERRIDES
	 *
     *******************************************************************************************************************/

	@Override
	public MailAccount getSocialAccount() {
		return (MailAccount) mSocialAccount;
	}

	@Override
	public void preprocess() {
		super.preprocess();

		// Save recently used mail contacts
		if (contacts != null && contacts.size() > 0) {
			// Runs after the superclass preprocess and only when at least one recipient is set.
			getSocialAccount().addRecentlyuserEMails(contacts);
		}
	}
}
