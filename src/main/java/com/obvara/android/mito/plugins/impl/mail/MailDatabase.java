package com.obvara.android.mito.plugins.impl.mail;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Recent contacts are kept as one JSON object under kRECENT_CONTACTS, keyed by email, each value
 * holding {"name": ...}.
 */
public class MailDatabase {
	
	private final MailPlugin plugin;

	public MailDatabase(MailPlugin plugin){
		this.plugin = plugin;
	}

	/**
	 * Add the EMails used in one post to the list of regularly used
	 * EMails.
	 *
	 * @param contacts
	 *            list of EMails and names
	 */
	public void addRecentlyuserEMails(ArrayList<MailContact> contacts) {

		try {
			JSONObject jo = plugin.jsonObjectForKey(MailPlugin.kRECENT_CONTACTS);
			if (jo == null) {
				jo = new JSONObject();
			}

			// Any exception in this loop skips the save below, so nothing from the batch is
			// stored.
			for (MailContact mc : contacts) {
				JSONObject o;
				// A repeated email keeps one entry; the last display name seen wins.
				if (!jo.has(mc.getEmail())) {
					o = new JSONObject();
				} else {
					o = jo.getJSONObject(mc.getEmail());
				}
				o.put("name", mc.getDisplayName());
				jo.put(mc.getEmail(), o); // the entry may already exist; its name is updated
			}
			plugin.setJSONObjectForKey(MailPlugin.kRECENT_CONTACTS, jo);
		} catch (Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}
	}

	/**
	 * Find a list of regularly used EMails.
	 *
	 * @return a list of recently used contacts
	 */
	public ArrayList<MailContact> getRecentlyUsedEMails() {
		// Returns an empty list, never null, when nothing is stored or reading fails. Entries
		// without a "name" are skipped, and every returned contact is unselected.
		ArrayList<MailContact> recentContacts = new ArrayList<MailContact>();
		try {
			JSONObject jo = plugin.jsonObjectForKey(MailPlugin.kRECENT_CONTACTS);
			if (jo != null) {
				Iterator<?> keys = jo.keys();

				while (keys.hasNext()) {
					String key = (String) keys.next();
					JSONObject m = jo.optJSONObject(key);
					if (m!=null && m.has("name") && m.getString("name") != null){
						MailContact mc = new MailContact();
						mc.setSelected(false);
						mc.setEmail(key);
						mc.setDisplayName(m.getString("name"));
						recentContacts.add(mc);
					}
				}
			}
		} catch (Exception e) {
			Log.e("OBVARA ANDROID ", "Caught Exception", e);
			Crashlytics.logException(e);
		}

		return recentContacts;
	}
}
