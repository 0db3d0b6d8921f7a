package com.obvara.android.mito.plugins.impl.mail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obvara.android.mito.plugins.impl.mail.MailContact;
import com.obvara.android.mito.plugins.impl.mail.MailPostCustomizations;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFooterFragment;
import com.obvara.android.mito.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.mito.post.MitoPostObject;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.mito.R;

import java.util.ArrayList;

/**
 * Mail variant of the custom post screen. The recipients button opens the contact picker, and the
 * in-use switch stays on only while the post holds at least one contact.
 */
public class MailCustomPostFragment extends CustomPostFragment {

	@Override
	public Class<? extends CustomPostFooterFragment> getCustomFooterClass() {
		return MailFooterFragment.class;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		// Only the recipients button is handled here. Every other click goes on to the base
		// fragment.
		if (id == R.id.buttonRecipients) {
			selectContacts();

		} else {
			super.onClick(view);
		}
	}

	@Override
	public String getScreenName() {
		return "mail_custom_post";
	}

	@Override
	public void setSelectedMentionButton(boolean selected){
		View view = getView();

		if (view == null) {
			return;
		}
		
		// The recipients button may not exist in the inflated layout, so the lookup can return
		// null.
		if (view.findViewById(R.id.buttonRecipients) == null) {
			return;
		}
		
		view.findViewById(R.id.buttonRecipients).setSelected(selected);
	}

	/**
	 * Invokes the MailSelectContactsActivity
	 */
	private void selectContacts() {

		Intent i = MailSelectContactsActivity.createIntent(getActivity());

		//Invoke the activity with any previously selected contacts (ie. don't lose them)
		MailPostCustomizations custom = (MailPostCustomizations)getCustomPostObject();
		// Contacts chosen earlier are passed along, so the picker opens with them already listed
		// and they are not lost.
		if (custom != null && custom.getContacts() != null) {
			i.putExtra(MailSelectContactsActivity.CONTACTS, custom.getContacts());
		}
		
		startActivityForResult(i, MailSelectContactsActivity.SELECT_MAIL_CONTACTS);

		// Overrides the default activity animation.
		MitoAnimationHelper.slideIn(getActivity());

	}

	private CompoundButton.OnCheckedChangeListener mailInUseCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		
		public void onCheckedChanged(android.widget.CompoundButton buttonView,
				boolean isChecked) {
			
			if (getView() == null) {
				return;
			}
			
			// This stays false when unchecking, and also when checking with no contacts. In that
			// case the switch falls back to off until contacts exist.
			boolean test = false;
			
			if (isChecked) {
				//If someone is checking the box make sure there are some good
				//contacts in the post...

				MailPostCustomizations custom = (MailPostCustomizations)getCustomPostObject();
				if (custom != null && custom.getContacts() != null && custom.getContacts().size() > 0) {
					test = true;
				}
			}
			
			//Set the state of the 'post using mail' switch to requested state
			setViewState(test);
			
			//open the address book whenever the inUse switch is toggled
			selectContacts();
		};
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		inUseSwitch.setOnCheckedChangeListener(mailInUseCheckedListener);
		
		return v;
	}
	
	/**
	 * The listener is detached around setChecked so that changing the switch from code does not
	 * call onCheckedChanged again and reopen the picker.
	 */
	private void setViewState(boolean state){
		inUseSwitch.setEnabled(false);
		inUseSwitch.setOnCheckedChangeListener(null);	
		inUseSwitch.setChecked(state);
		inUseSwitch.setOnCheckedChangeListener(mailInUseCheckedListener);
		inUseSwitch.setEnabled(true);

		// The overlay covers the post options whenever mail is off.
		disableOverlay.setVisibility(state ? View.GONE : View.VISIBLE);		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);

		ArrayList<MailContact> contacts = null;
		
		// Only the request code is checked, not the result code. With no data, contacts stays null
		// and null is passed to addMailContacts.
		if (requestCode == MailSelectContactsActivity.SELECT_MAIL_CONTACTS) {

			if (data != null) {
				contacts = data.getParcelableArrayListExtra(MailSelectContactsActivity.CONTACTS);
			}	
			
			MitoPostObject.getInstance(getActivity()).addMailContacts(contacts);
		}
		
		//There are contacts when the fetched contacts are not null or empty
		boolean hasContacts = (contacts != null && contacts.size() > 0);
		// For any other request code, contacts is still null, so the switch goes off and the
		// recipients button is unselected.
		setViewState(hasContacts);
		
		//Mark the recipients button selected when there are contacts
		setSelectedMentionButton(hasContacts);
		
		
	}
	
}
