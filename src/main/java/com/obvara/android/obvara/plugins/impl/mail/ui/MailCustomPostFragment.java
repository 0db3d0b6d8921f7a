/*
 * Drives the mail post editor: an in-use switch, a recipients button and a footer, with the chosen
 * recipients kept in the account's MailPostCustomizations. Turning the switch on or pressing the
 * recipients button opens MailSelectContactsActivity with the current list. When it returns,
 * onActivityResult rereads the account's in-use flag and redraws the switch, the overlay and the
 * recipients button. Every change the code makes to the switch first detaches
 * mailInUseCheckedListener and reattaches it afterwards; otherwise setChecked would fire the
 * listener again and reopen the picker.
 */
package com.obvara.android.obvara.plugins.impl.mail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.obvara.android.obvara.R;
import com.obvara.android.obvara.RequestsCodes;
import com.obvara.android.obvara.model.socialaccounts.MailAccount;
import com.obvara.android.obvara.plugins.impl.mail.MailContact;
import com.obvara.android.obvara.plugins.impl.mail.MailPostCustomizations;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.plugins.ui.custompost.PostFooterFragment;
import com.obvara.android.obvara.ui.MitoAnimationHelper;

import java.util.ArrayList;

public class MailCustomPostFragment extends CustomPostFragment {

	/*******************************************************************************************************************
	 *
	 *							PRIVATE FIELDS
	 *
     *******************************************************************************************************************/

	private CompoundButton.OnCheckedChangeListener mailInUseCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Events that arrive after the view is gone are ignored.
			if (getView() == null) {
				return;
			}
			boolean switchState = false;
			if (isChecked) {
				MailPostCustomizations customPostObject = getCustomPostObject();
				if (customPostObject != null && customPostObject.getContacts() != null && customPostObject.getContacts().size() > 0) {
					switchState = true;
				}
			}

			setSwitchState(switchState);

			if (switchState == false) {
				postEditText.clearFocus();
			}

			selectContacts();
		}
	};

	/*******************************************************************************************************************
	 *
	 * 								PUBLIC API
	 *
     *******************************************************************************************************************/

	@Override
	public Class<? extends PostFooterFragment> getCustomFooterClass() {
		return MailFooterFragment.class;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		// Only the recipients button is handled here; other clicks go to the base fragment.
		if (vId == R.id.buttonRecipients) {
			selectContacts();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Makes the recipients button look selected to match whether the account is in use; a missing
	 * view or button is skipped.
	 */
	public void setSelectedMentionButton(boolean selected) {
		View fragmentView = getView();
		if (fragmentView != null) {
			if (fragmentView.findViewById(R.id.buttonRecipients) != null) {
				fragmentView.findViewById(R.id.buttonRecipients).setSelected(selected);
			}
		}
	}

	private void selectContacts() {
		Intent intent = MailSelectContactsActivity.createIntent(getActivity(), mSocialAccount.key());
		MailPostCustomizations customPostObject = getCustomPostObject();
		if (customPostObject != null) {
			if (customPostObject.getContacts() != null) {
				// The cast holds because MailPostCustomizations only ever stores ArrayList
				// instances. A null list sends no extra, so the picker starts from the recently
				// used addresses only.
				intent.putExtra(MailSelectContactsActivity.CONTACTS, (ArrayList<MailContact>) customPostObject.getContacts());
			}
		}
		// The request code is not checked in onActivityResult, which refreshes the switch for any
		// returning result.
		startActivityForResult(intent, RequestsCodes.SELECT_MAIL_CONTACTS);
		// Runs after the activity is started, so the transition applies to the picker's entrance.
		MitoAnimationHelper.slideInFromBottom(getActivity());
	}

	/*******************************************************************************************************************
	 *
	 *							OVERRIDES: CustomPostFragment FUNCTIONALITY
	 *
     *******************************************************************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Replaces whatever listener the base class set on the switch.
		inUseSwitch.setOnCheckedChangeListener(mailInUseCheckedListener);
		return view;
	}

	@Override
	public void onShow() {
		// Recomputes the counter from the current text each time the fragment is shown.
		obvaraTextLenghtView.setTextCount(postEditText.getText().length());
		updateKeyboard();
	}

	@Override
	protected MailPostCustomizations getCustomPostObject() {
		return (MailPostCustomizations) mSocialAccount.getCustomPostCustomization();
	}

	/**
	 * @param enable shows if account is should be selected(switched to true).
	 * Updates account in use switch and  maintains all related changes on UI element.
	 */
	private void setSwitchState(boolean enable) {

		// The listener is detached around setChecked so this update does not run the toggle logic
		// and reopen the picker; the switch is also disabled while it changes.
		inUseSwitch.setEnabled(false);
		inUseSwitch.setOnCheckedChangeListener(null);

		inUseSwitch.setChecked(enable);

		inUseSwitch.setOnCheckedChangeListener(mailInUseCheckedListener);
		inUseSwitch.setEnabled(true);

		// The overlay covers the editor whenever the account ends up off.
		int overlayVisibility = enable ? View.GONE : View.VISIBLE;
		disableOverlay.setVisibility(overlayVisibility);
		updateKeyboard();
	}

	@Override
	protected void updateInUseState() {
		// Same listener detach as in setSwitchState, but without changing the enabled state or the
		// keyboard.
		inUseSwitch.setOnCheckedChangeListener(null);

		boolean inUse = mSocialAccount.isInUse();
		inUseSwitch.setChecked(inUse);

		inUseSwitch.setOnCheckedChangeListener(mailInUseCheckedListener);

		int overlayVisibility = inUse ? View.GONE : View.VISIBLE;
		disableOverlay.setVisibility(overlayVisibility);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result data is not read, because the picker stores the chosen contacts on the
		// customization before it finishes; only the account's in-use flag is consulted here.
		boolean inUse = getSocialAccount().isInUse();

		setSwitchState(inUse);
		setSelectedMentionButton(inUse);
	}

	@Override
	public MailAccount getSocialAccount() {
		return ((MailAccount)mSocialAccount);
	}

	@Override
	public String getScreenName() {
		// Fixed name reported for this screen.
		return "mail_custom_post";
	}

}
