/*
 * Lets the user build a set of mail recipients and returns the ticked ones to the caller. The
 * contacts map, keyed by email address, is filled in onCreate from the contacts passed in the
 * launching intent and then from the mail database's recently used addresses. The list adapter and
 * the row click handler both index that map by turning its key set into an array, so list position
 * pos maps to the pos-th key. Results from the address-book and manual-entry activities are merged
 * into the same map as selected entries, and onBackPressed packs every selected contact into the
 * result intent.
 */
package com.obvara.android.mito.plugins.impl.mail.ui;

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

import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.MitoEngine;
import com.obvara.android.mito.plugins.impl.mail.MailContact;
import com.obvara.android.mito.plugins.impl.mail.MailDatabase;
import com.obvara.android.mito.plugins.impl.mail.MailPlugin;
import com.obvara.android.mito.plugins.impl.mail.ui.addressbook.MailAddContactAddressBook;
import com.obvara.android.mito.plugins.impl.mail.ui.newcontact.MailAddContactManually;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MailSelectContactsActivity extends MitoActionBarActivity { 

	/**
	 * Extra key used both for the contacts passed in at launch and for the selected contacts
	 * returned in onBackPressed.
	 */
	public static final String CONTACTS = "contacts";
	/**
	 * Request code callers give to startActivityForResult; onBackPressed also passes it to
	 * setResult as the result code.
	 */
	public static final int SELECT_MAIL_CONTACTS = 800;
	
	/**
	 * Every listed contact, keyed by email, so adding an address that is already present replaces
	 * its entry instead of adding a second row.
	 */
	private HashMap<String, MailContact> contacts;
	
	private MailSelectionListAdapter emailsListAdapter;
	private ListView emailsListView;
	private Context mContext;
	
	@Override
	public String getScreenName(){
		return "mail_contacts";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mail_select_contacts_activity);

		mContext = this;
		contacts = new HashMap<String, MailContact>();

		emailsListView = (ListView)findViewById(R.id.addedEmailsListView);
		emailsListAdapter = new MailSelectionListAdapter();
		emailsListView.setAdapter(emailsListAdapter);
		
		emailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The clicked position is mapped to a key the same way the adapter maps positions, so
			// the toggled contact is the one drawn in that row.
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				//on list click, toggle the select state of the contact at that position
				String key = (String)contacts.keySet().toArray()[pos];
				MailContact contact = contacts.get(key);
				// Toggling changes the stored object itself; the put that follows stores the same
				// reference under the same key.
				contact.setSelected(!contact.isSelected());
				contacts.put(key,  contact);
				
				//refresh the screen
				emailsListAdapter.notifyDataSetChanged();
			}
		});
		
		findViewById(R.id.addEMailManually).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addEMailManually();
			}
		});
		
		findViewById(R.id.addEMailFromAddressBook).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addEMailFromAddressBook();				
			}
		});
		
		//See if any contacts have been selected before
		ArrayList<MailContact> arrayOfSelectedContacts = getIntent().getParcelableArrayListExtra(CONTACTS);
		
		// Passed-in contacts go in first, so the recent addresses added below cannot replace them
		// or their selected state.
		if (arrayOfSelectedContacts != null && arrayOfSelectedContacts.size() > 0) {
			for (MailContact mc : arrayOfSelectedContacts) {
				contacts.put(mc.getEmail(), mc);
			}
		}
		
		//Retrieve the stored mail contacts
		MailPlugin plugin = (MailPlugin)(MitoEngine.getInstance(getApplicationContext()).getPluginByKind("email"));
		// The mail plugin is looked up by its "email" kind and cast; its database supplies the
		// recently used addresses.
		MailDatabase mdb = plugin.getDatabaseInstance(); 
		ArrayList<MailContact> recentContacts = mdb.getRecentlyUsedEMails();
		
		for (MailContact mc : recentContacts) {
			if (!contacts.containsKey(mc.getEmail())) {
				contacts.put(mc.getEmail(), mc);
			}
		}

	}
	
	@Override
	protected void onStart() {
		// onStart runs after onCreate and again whenever the activity returns to the front, so the
		// list reflects contacts merged while a sub-activity was open.
		super.onStart();
		
		//refresh the emails list
		updateEmailsList();
		
	}
	
	private void updateEmailsList() {
		// The headings use INVISIBLE rather than GONE, so they keep their layout space while the
		// map is empty.
		findViewById(R.id.addedEmailsNote).setVisibility(contacts.size() > 0 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.recipientsTitle).setVisibility(contacts.size() > 0 ? View.VISIBLE : View.INVISIBLE);
		emailsListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//Activity was called from addEMailFromAddressBook()
		if ( requestCode == MailAddContactAddressBook.SELECT_CONTACT && resultCode == RESULT_OK ) {
			// Each returned contact is marked selected and stored by email, replacing any entry
			// with the same address; the list is refreshed only when a list came back.
			ArrayList<MailContact> selectedContacts = data.getParcelableArrayListExtra("contacts");
			if (selectedContacts != null) {
				for (MailContact c : selectedContacts) {
					c.setSelected(true);
					this.contacts.put(c.getEmail(), c);
				}
				updateEmailsList();
			}
		}
		//Activity was called from addEMailManually()
		else if ( requestCode == 200 && resultCode == 1 ) {
			String name = data.getStringExtra("name");
			String email = data.getStringExtra("email");
			
			// Reusing an existing entry means a manually typed address already listed gets its
			// display name updated and becomes selected, without a duplicate row.
			MailContact c = contacts.get(email);
			
			if (c == null){
				//Contact is not in the map, so does not already exist, and needs to be created
				c = new MailContact();
			}
			
			c.setEmail(email);
			
			c.setDisplayName(name);
			
			//Select the contact
			c.setSelected(true);
			
			//Replace if necessary 
			contacts.put(email, c);
			
			updateEmailsList();
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		
		// Only selected contacts are returned, in the map's iteration order; unselected recent
		// addresses are dropped.
		ArrayList<MailContact> list = new ArrayList<MailContact>();
		
		//Collect up all the contacts that have been selected and return those
		for (MailContact contact : contacts.values()) {
			if (contact.isSelected()) {
				list.add(contact);
			}			
		}
		
		data.putParcelableArrayListExtra(CONTACTS, list);
		setResult(SELECT_MAIL_CONTACTS, data);

		finish();

		// Overrides the default finish activity animation.
		MitoAnimationHelper.slideOut(this);
		
	}
	
	/**
	 * Invokes the MailAddContactManually Activity.
	 */
	private void addEMailManually() {

		Intent i = new Intent();
		i.setClass(this, MailAddContactManually.class);
		// Request code 200 must match the manual-entry branch in onActivityResult.
		startActivityForResult(i, 200);

		// Overrides the default activity animation.
		MitoAnimationHelper.fade(this);
	}

	/**
	 * Invokes the MailAddContactAddressBook Activity.
	 */
	private void addEMailFromAddressBook() {

		Intent i = new Intent();
		i.setClass(this, MailAddContactAddressBook.class);
		startActivityForResult(i, MailAddContactAddressBook.SELECT_CONTACT);

		// Overrides the default activity animation.
		MitoAnimationHelper.slideIn(this);
	}

	/**
	 * Row view holder stored in each row's tag, so getView looks up the child views once per
	 * inflated row.
	 */
	private class AccountHolder {
		public TextView contactName;
		public TextView contactEmail;
		public ImageView selectIcon;
		public View contactRow;
	}

	private class MailSelectionListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int pos) {
			// Same position-to-key mapping as getView and the click handler.
			return contacts.get((String)contacts.keySet().toArray()[pos]);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered; recycled rows reuse the
			// holder already in their tag.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.simple_selectable_user_row, parent, false);

				AccountHolder accountHolder = new AccountHolder();
				accountHolder.contactName = (TextView)view.findViewById(R.id.accountName);
				accountHolder.contactEmail = (TextView)view.findViewById(R.id.username);
				accountHolder.selectIcon = (ImageView)view.findViewById(R.id.selected);
				accountHolder.contactRow = view.findViewById(R.id.accountRow);
				view.setTag(accountHolder);
			}

			AccountHolder accountHolder = (AccountHolder)view.getTag();
			String key = (String)contacts.keySet().toArray()[pos];
			MailContact contact = contacts.get(key);
			
			accountHolder.selectIcon.setSelected(contact.isSelected());
			accountHolder.contactName.setText(contact.getDisplayName());
			accountHolder.contactEmail.setText(contact.getEmail());

			return view;
		}
	}
	
	/**
	 * Creates the intent for this activity
	 */
	public static Intent createIntent(Context context) {
		// Explicit intent for this activity; callers add the CONTACTS extra themselves.
		Intent i = new Intent();
		i.setClass(context, MailSelectContactsActivity.class);
		return i;
	}
}
