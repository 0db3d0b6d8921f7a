/*
 * Lets the user pick mail recipients for one account. It merges the contacts passed in the intent
 * with the account's recently used addresses into one map keyed by email and shows them as a
 * tappable list. More contacts can come from the address book screen or a manual entry screen.
 * Selection lives in each MailContact's selected flag. On back, the selected contacts are handed
 * to the account's post customizations, post count and in-use broadcasts go out, and the activity
 * finishes; the calling fragment then reads the new state.
 */
package com.obvara.android.obvara.plugins.impl.mail.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.UserProfileManager;
import com.obvara.android.obvara.helpers.BroadcastSender;
import com.obvara.android.obvara.model.socialaccounts.MailAccount;
import com.obvara.android.obvara.plugins.impl.mail.MailContact;
import com.obvara.android.obvara.plugins.impl.mail.ui.addressbook.MailAddContactAddressBook;
import com.obvara.android.obvara.plugins.impl.mail.ui.newcontact.MailAddContactManually;
import com.obvara.android.obvara.ui.MitoAnimationHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MailSelectContactsActivity extends MitoActionBarActivity {

	/*******************************************************************************************************************
	 *
	 * 									PUBLIC API
	 *
     *******************************************************************************************************************/

	public static final String CONTACTS = "contacts";

	/**
	 * Required extra: onCreate looks the account up with it, so intents should be built through
	 * createIntent.
	 */
	public static final String ACCOUNT_KEY = "ACCOUNT_KEY";

	/*******************************************************************************************************************
	 *
	 * 									PRIVATE FIELDS
	 *
     *******************************************************************************************************************/

	private MailAccount mSocialAccount;
	private ListView emailsListView;
	private MailSelectionListAdapter emailsListAdapter;
	/**
	 * Keyed by email, so each address shows once; list positions are mapped to keys through the
	 * map's iteration order.
	 */
	private HashMap<String, MailContact> contacts;


	/*******************************************************************************************************************
	 *
	 * 									LISTENERS
	 *
     *******************************************************************************************************************/

	private View.OnClickListener addEmailFromAddressBookListener = new View.OnClickListener() {
		public void onClick(View v) {
			addEMailFromAddressBook();
		}
	};

	private View.OnClickListener addEmailManuallyListener = new View.OnClickListener() {
		public void onClick(View v) {
			addEMailManually();
		}
	};

	private AdapterView.OnItemClickListener emailItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Uses the same position-to-key lookup as getView, so the tapped row and the toggled
			// contact match as long as the map is unchanged between drawing and tapping.
			String key = (String) contacts.keySet().toArray()[position];
			MailContact contact = contacts.get(key);
			contact.setSelected(!contact.isSelected());
			// The contact is changed in place; putting it back under the same key leaves the map's
			// size and order as they were.
			contacts.put(key, contact);
			emailsListAdapter.notifyDataSetChanged();
		}
	};

	/*******************************************************************************************************************
	 *
	 * 									PUBLIC API
	 *
     *******************************************************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mail_select_contacts_activity);

		// Created before the adapter is attached, because getCount reads it.
		contacts = new HashMap<>();

		emailsListView = (ListView) findViewById(R.id.addedEmailsListView);
		emailsListAdapter = new MailSelectionListAdapter();
		emailsListView.setAdapter(emailsListAdapter);
		emailsListView.setOnItemClickListener(emailItemClickListener);

		// getExtras() is null when the intent carries no extras, so launching without createIntent
		// throws a NullPointerException here.
		String account_key = getIntent().getExtras().getString(ACCOUNT_KEY);
		// The key must belong to a mail account in the current profile, or the cast fails.
		mSocialAccount = (MailAccount) UserProfileManager.getInstance(this).getCurrentProfile().getAccountByKey(account_key);

		findViewById(R.id.addEMailManually).setOnClickListener(addEmailManuallyListener);
		findViewById(R.id.addEMailFromAddressBook).setOnClickListener(addEmailFromAddressBookListener);

		// Set current contacts & recently used
		ArrayList<MailContact> selectedContacts = getIntent().getParcelableArrayListExtra(CONTACTS);
		// The caller's contacts go in first and keep their selected flags; a later duplicate email
		// overwrites an earlier one.
		if (selectedContacts != null && selectedContacts.size() > 0) {
			for (MailContact contact : selectedContacts) {
				contacts.put(contact.getEmail(), contact);
			}
		}

		// Recently used addresses only fill gaps, so a contact passed in by the caller wins over a
		// recent entry with the same email. For example, if the caller sends address A selected
		// and the recent list holds A and B, the map ends with the caller's A and the recent B.
		for (MailContact contact : mSocialAccount.getRecentlyUsedEMails()) {
			if (!contacts.containsKey(contact.getEmail())) {
				contacts.put(contact.getEmail(), contact);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when returning from the add screens, so the list is redrawn then as
		// well.
		updateEmailsList();
	}

	private void updateEmailsList() {

		View mailContentList = findViewById(R.id.contactsLayout);
		// INVISIBLE rather than GONE keeps the list's space in the layout while it is empty.
		int vivibilty = contacts.size() > 0 ? View.VISIBLE : View.INVISIBLE;
		mailContentList.setVisibility(vivibilty);

		emailsListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The manual branch checks for resultCode 1, not RESULT_OK.
		if (requestCode == MailAddContactAddressBook.SELECT_CONTACT && resultCode == RESULT_OK) {
			// Handle contacts selected from address book.
			ArrayList<MailContact> selectedContacts = data.getParcelableArrayListExtra("contacts");
			// Each returned contact is marked selected and replaces any entry with the same email,
			// including its name.
			if (selectedContacts != null) {
				for (MailContact contact : selectedContacts) {
					contact.setSelected(true);
					contacts.put(contact.getEmail(), contact);
				}
				updateEmailsList();
			}
		} else if (requestCode == MailAddContactManually.CREATE_CONTACT && resultCode == MailAddContactManually.CONTACT_CREATED) {
			// Handle manually added contact
			String name = data.getStringExtra("name");
			String email = data.getStringExtra("email");

			// An entry already in the map for this address is reused and updated, so its selection
			// and place in the map carry over, while its name is overwritten.
			MailContact selectedContact = contacts.get(email);
			if (selectedContact == null) {
				selectedContact = new MailContact();
			}
			selectedContact.setEmail(email);
			selectedContact.setDisplayName(name);
			selectedContact.setSelected(true);

			contacts.put(email, selectedContact);
			updateEmailsList();
		}
	}

	@Override
	public void onBackPressed() {
		ArrayList<MailContact> selectedContacts = new ArrayList<>();
		// Only contacts with the selected flag set are passed on; with none selected an empty list
		// goes through, which replaces the recipients rather than clearing them to null.
		for (MailContact contact : contacts.values()) {
			if (contact.isSelected()) {
				selectedContacts.add(contact);
			}
		}
		mSocialAccount.getCustomPostCustomization().addMailContacts(selectedContacts);

		// Sent before finishing so other screens refresh the post count and this account's in-use
		// state.
		BroadcastSender.updatePostCount(this);
		BroadcastSender.updateInUse(this, mSocialAccount.key());

		// No result intent is set; the caller reads the new state from the account instead.
		finish();
		MitoAnimationHelper.slideOutFromTop(this);
	}

	private void addEMailManually() {
		Intent intent = new Intent();
		intent.setClass(this, MailAddContactManually.class);
		// The result comes back to onActivityResult under CREATE_CONTACT.
		startActivityForResult(intent, MailAddContactManually.CREATE_CONTACT);

		MitoAnimationHelper.fade(this);
	}

	private void addEMailFromAddressBook() {
		Intent stopIntent = new Intent();
		stopIntent.setClass(this, MailAddContactAddressBook.class);
		// The result comes back under SELECT_CONTACT with the chosen contacts.
		startActivityForResult(stopIntent, MailAddContactAddressBook.SELECT_CONTACT);
		MitoAnimationHelper.slideIn(this);

	}

	/*******************************************************************************************************************
	 *
	 * 									CREATION
	 *
     *******************************************************************************************************************/

	public static Intent createIntent(Context context, String account_key) {
		Intent mailIntent = new Intent();
		mailIntent.setClass(context, MailSelectContactsActivity.class);
		// Only the account key is set; the caller adds the CONTACTS extra itself when it has a
		// list.
		mailIntent.putExtra(ACCOUNT_KEY, account_key);

		return mailIntent;
	}

	/*******************************************************************************************************************
	 *
	 * 									ADAPTER IMPLEMENTATION
	 *
     *******************************************************************************************************************/

	private class MailSelectionListAdapter extends BaseAdapter {

		public MailSelectionListAdapter() {
		}

		@Override
		public int getCount() {
			// One row per map entry, recently used addresses included.
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			// Contacts are keyed by email, so look up the key at this position
			if (position < 0 || position >= contacts.size()) {
				// Out-of-range positions give null instead of throwing.
				return null;
			}
			return contacts.get(contacts.keySet().toArray()[position]);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change when entries are added.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows get a holder with their child views cached in the tag; recycled rows reuse
			// it.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.simple_selectable_user_row, parent, false);
				AccountHolder holder = new AccountHolder();

				holder.contactName = (TextView) convertView.findViewById(R.id.accountName);
				holder.contactEmail = (TextView) convertView.findViewById(R.id.username);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.selected);
				holder.contactRow = convertView.findViewById(R.id.accountRow);

				convertView.setTag(holder);
			}

			AccountHolder holder = (AccountHolder) convertView.getTag();

			// Same position-to-key lookup as the item click listener; toArray copies the key set
			// on each call.
			String key = (String) contacts.keySet().toArray()[position];
			MailContact contact = contacts.get(key);

			// The icon's selected state shows the contact's flag, which the click listener
			// toggles.
			holder.selectIcon.setSelected(contact.isSelected());

			holder.contactName.setText(contact.getDisplayName());

			holder.contactEmail.setText(contact.getEmail());
			return convertView;
		}

		private class AccountHolder {
			public TextView contactName;
			public TextView contactEmail;
			public ImageView selectIcon;
			public View contactRow;
		}
	}

	/*******************************************************************************************************************
	 *
	 * 									OVERRIDES
	 *
     *******************************************************************************************************************/

	@Override
	public String getScreenName() {
		return "mail_contacts";
	}
}
