/*
 * Lets the user pick email addresses from the device contacts and returns them as MailContact
 * objects. A CursorLoader queries the contacts provider for id, display name and thumbnail,
 * filtered by a LIKE clause on the display name; each search edit or Enter key rewrites selection
 * and selectionArgs and restarts loader 0 so onCreateLoader reads the new filter. Tapping a row
 * toggles it: selecting queries that contact's email rows and stores them at once when there is at
 * most one, or opens a multi-choice dialog when there are several. Choices live in results, keyed
 * by contact id, which survives recreation through the saved-state bundle and is flattened into
 * one MailContact per chosen address on back press.
 */
package com.obvara.android.mito.plugins.impl.mail.ui.addressbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.mito.MitoActionBarActivity;
import com.obvara.android.mito.plugins.impl.mail.MailContact;
import com.obvara.android.mito.ui.MitoAnimationHelper;
import com.obvara.android.mito.util.VersionUtils;
import com.obvara.mito.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailAddContactAddressBook extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	/**
	 * Extra key for the returned list; it equals the "contacts" key MailSelectContactsActivity
	 * reads.
	 */
	public static final String CONTACT_PICKER_RESULT = "contacts";
	/**
	 * Request code MailSelectContactsActivity starts this activity with and checks in its
	 * onActivityResult.
	 */
	public static final int SELECT_CONTACT = 609;
	
	private ListView mContactListView;
	private CursorAdapter mCursorAdapter;
	private EditText searchText;
	
	/**
	 * Column names depend on platform level: Email.ADDRESS and DISPLAY_NAME_PRIMARY on Honeycomb
	 * and later, Email.DATA and Contacts.DISPLAY_NAME before; the same names drive the query,
	 * sort, filter and adapter mapping.
	 */
	private String emailCol = VersionUtils.hasHoneycomb() ? Email.ADDRESS : Email.DATA;
	private String displayNameCol = VersionUtils.hasHoneycomb() ? Phone.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME;

	/**
	 * Lets the anonymous listeners pass this activity as the LoaderCallbacks to restartLoader,
	 * since this inside them is the listener.
	 */
	private final MailAddContactAddressBook instance = this;
	
	/*
     * Defines an array that contains column names to move from
     * the Cursor to the ListView.
     */
	private final String[] projection = new String[] {Contacts._ID, displayNameCol, Contacts.PHOTO_THUMBNAIL_URI};
	/*
	 * An interactive selection criteria, set by the user
	 */
	private String selection = null;
	/*
	 * Arguments bound to the selection criteria
	 */
	private String[] selectionArgs = null;
	/*
	 * Mapping of user selections
	 */
	private Hashtable<String, AddressBookContactResult> results = new Hashtable<String, AddressBookContactResult>();
	
	/**
	 * Bundle key under which the results map is saved and restored.
	 */
	private final static String SAVE_STATE_KEY = "mcListFrag";
	
	@Override
	public String getScreenName(){
		return "mail_address_book";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mail_add_contact_addressbook);

		// Gets a CursorAdapter
		mCursorAdapter = new ContactsCursorAdapter(
			this,
			R.layout.contact_list_item,
			null,
			new String[] { displayNameCol, Contacts.PHOTO_THUMBNAIL_URI },
			new int[] { R.id.contactLabel, R.id.contactImage },
			0);

		// Initializes the loader
		getSupportLoaderManager().initLoader(0, null, this);
		
		// The restored map is copied into a new Hashtable, so ticked contacts survive recreation
		// such as rotation.
		if (savedInstanceState != null) {
		            @SuppressWarnings("unchecked")
					Map<String, AddressBookContactResult> s =
		                (Map<String, AddressBookContactResult>) savedInstanceState
		                        .getSerializable(SAVE_STATE_KEY);
		            if (s != null) {
		            	results = new Hashtable<String, AddressBookContactResult>(s);
		            }
		}

		// Allows user to select contact
		mContactListView = (ListView) findViewById(R.id.contactListView);
		// The adapter starts with no cursor; onLoadFinished supplies it once the loader delivers
		// rows.
		mContactListView.setAdapter(mCursorAdapter);
		mContactListView.setOnItemClickListener(this);
		
		searchText = (EditText) findViewById(R.id.search_contact_edit_text);
		
		searchText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;

				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					String searchTextStr = searchText.getText().toString();
					// Enter builds the same filter as the text watcher; e.g. typing "an" gives
					// LIKE "%an%", matching any name containing "an".
					selection = displayNameCol+" LIKE ?";
					selectionArgs = new String[] { "%"+searchTextStr+"%" };
					getSupportLoaderManager().restartLoader(0, null, instance);

					ret = true;
				}

				return ret;
			}
		});
		
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// This runs on every change, so each keystroke restarts the loader; an empty box
				// gives "%%", which matches every non-null name.
				String searchTextStr = searchText.getText().toString();
				selection = displayNameCol+" LIKE ?";
				selectionArgs = new String[] { "%"+searchTextStr+"%" };
				getSupportLoaderManager().restartLoader(0, null, instance);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
		searchText.requestFocus();
	}

	@Override
	public void onBackPressed() {
		// With nothing chosen the caller gets RESULT_CANCELED and no data; otherwise RESULT_OK
		// with the flattened list, the only result code the caller's handler accepts.
		if (this.results.size() == 0) {
			setResult(RESULT_CANCELED);
			super.onBackPressed();
			
		} else {
			Intent data = new Intent();
			data.putParcelableArrayListExtra(CONTACT_PICKER_RESULT, getContactsArray());
			setResult(RESULT_OK, data);
		}

		finish();

		// Overrides the default finish activity animation.
		MitoAnimationHelper.slideOut(this);
	}
	
	/**
	 * Builds one MailContact per chosen address, so a contact with two ticked addresses yields two
	 * entries sharing its display name, all marked selected.
	 */
	public ArrayList<MailContact> getContactsArray() {
		ArrayList<MailContact> m = new ArrayList<MailContact>();
		
        for (AddressBookContactResult r : this.results.values()){
            for (AddressBookContactResult.ResultItem item : r.getResults()){
            	MailContact mc = new MailContact();
            	
            	mc.setDisplayName(r.getContactName());
            	mc.setEmail(item.getResult());
            	mc.setSelected(true);
            	m.add(mc);
            }
        }
		
		return m;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // The whole Hashtable is stored as a Serializable and read back in onCreate.
	        outState.putSerializable(SAVE_STATE_KEY, results);
	}
	
	public Hashtable<String, AddressBookContactResult> getResults(){
        return results;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// selection and selectionArgs are read when the loader is created, which is why each
		// filter change restarts the loader; rows are sorted by the display-name column.
		return new CursorLoader(
			this,
			Contacts.CONTENT_URI,
			projection,
			selection,
			selectionArgs,
			displayNameCol);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The new cursor replaces the adapter's current one and the list redraws from it.
		mCursorAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {		
		// Clearing the cursor on reset keeps the adapter from reading rows the loader is
		// releasing.
		mCursorAdapter.swapCursor(null);
	}

	/**
	 * Simple CursorAdapter implementation 
	 */
	private class ContactsCursorAdapter extends SimpleCursorAdapter
	{
		public ContactsCursorAdapter(Context c, int id, Cursor cu, String[] from, int[] to, int flags){
			super(c, id, cu, from, to, flags);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// The superclass binds name and thumbnail from the from/to mapping; the tick is then
			// set from whether this row's contact id is in results.
			View ret = super.getView(position, convertView, parent);
			ImageView checkbox = (ImageView) ret.findViewById(R.id.contactCheck);
			getCursor().moveToPosition(position);
			// Column 0 is Contacts._ID, 1 the display name and 2 the thumbnail URI, following the
			// projection order.
			String contactId = getCursor().getString(0); 
			checkbox.setSelected(results.containsKey(contactId));

			ImageView imageView = (ImageView) ret.findViewById(R.id.contactImage);
			String name = getCursor().getString(1);
			String imgUri = getCursor().getString(2);

			// Rows without a thumbnail URI get the default picture; rows with one keep the image
			// the superclass bound.
			if(imgUri==null || imgUri.equals("")){
				imageView.setImageResource(R.drawable.ic_contact_picture);
			}
			
			return ret;
		}
	}

	/**
	 * Reads rows from the cursor's first to past its last, producing one {email, type} object per
	 * row; the cursor is left after its last row.
	 */
	private JSONArray getContactEmail(Cursor itemCursor){
		JSONArray ja = new JSONArray();
		
		String[] projection = new String[] {emailCol, CommonDataKinds.Email.TYPE}; 

        if (itemCursor.moveToFirst()) {
				// Column indices are looked up once and reused for every row.
				int contactEmailColumnIndex = itemCursor
						.getColumnIndex(emailCol);
				int contactEmailTypeColumnIndex = itemCursor
						.getColumnIndex(CommonDataKinds.Email.TYPE);

				while (itemCursor.isAfterLast() == false) {
					JSONObject jo = new JSONObject();
					
					// A failed put is logged and reported, and the possibly incomplete object is
					// still added to the array.
					try {
						jo.put("email", itemCursor.getString(contactEmailColumnIndex));
						jo.put("type", itemCursor.getString(contactEmailTypeColumnIndex));
					} catch (Exception e) {
						Log.e("MAILAPP ANDROID ", "Caught Exception", e);
						Crashlytics.logException(e);
					}
					
					ja.put(jo);
					itemCursor.moveToNext();
				}
			}
		
		return ja;
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long rowId) {
		// The row's tick icon is the toggle source: ticked rows are removed from results, unticked
		// rows start a selection.
		ImageView checkbox = (ImageView)view.findViewById(R.id.contactCheck);
		Cursor cursor = mCursorAdapter.getCursor();
		cursor.moveToPosition(pos);
		String contactId = cursor.getString(0);
		String name = cursor.getString(1);
		if(checkbox.isSelected()){
			checkbox.setSelected(false);
			results.remove(contactId);
		} else {
			checkbox.setSelected(true);

			// Fetches every column of the Email data rows whose contact id matches the tapped
			// contact.
			Cursor itemCursor = getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, null, CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
	        List<AddressBookContactResult.ResultItem> resultItems = new LinkedList<AddressBookContactResult.ResultItem>();
			while (itemCursor.moveToNext()) {
				JSONArray emails = getContactEmail(itemCursor);
				if(emails != null){
					for(int i=0; i<emails.length(); i++){
						try {
							JSONObject jo = emails.getJSONObject(i);
							
							String contactEmail = jo.optString("email");
							String contactType = jo.optString("type");
							
							if ((contactEmail != null) && (contactType != null)) {
								resultItems.add(new AddressBookContactResult.ResultItem(contactEmail, contactType));
							}
						} catch (Exception e) {
							Log.e("MAILAPP ANDROID ", "Caught Exception", e);
							Crashlytics.logException(e);
						}

					}
				}
			}

            itemCursor.close();
	        // With several addresses the choice is left to the dialog, which writes results when
	        // it closes; zero or one address is stored at once, and a contact with none gets an
	        // entry with an empty list that adds nothing to getContactsArray.
	        if(resultItems.size() > 1){
	        	chooseFromMultipleItems(resultItems, checkbox, contactId, name);
	        } else {
        		results.put(contactId, new AddressBookContactResult(contactId, name, resultItems));
	        }
		}
	}

	/**
	 * Records dialog ticks in checked, parallel to items, and commits them when the dialog is
	 * confirmed or cancelled.
	 */
	private class ClickListener implements
			DialogInterface.OnCancelListener,
			DialogInterface.OnClickListener,
			DialogInterface.OnMultiChoiceClickListener {

		private List<AddressBookContactResult.ResultItem> items;
		private ImageView checkbox;
        private String id;
        private String name;
		private boolean[] checked;

		public ClickListener(
				List<AddressBookContactResult.ResultItem> items,
				ImageView checkbox,
                String id,
                String name) {
			this.items = items;
			this.checkbox = checkbox;
            this.id = id;
            this.name = name;
			// All entries start false, matching the null checked-items array passed to
			// setMultiChoiceItems.
			checked = new boolean[items.size()];
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			checked[which] = isChecked;
		}

		/**
		 * E.g. items a, b, c with b and c ticked stores [b, c] under the contact id; with nothing
		 * ticked the row's tick is cleared and results is left unchanged.
		 */
		private void finish() {
			ArrayList<AddressBookContactResult.ResultItem> result = new ArrayList<AddressBookContactResult.ResultItem>(items.size());
			for (int i = 0; i < items.size(); ++i) {
				if (checked[i])
					result.add(items.get(i));
			}
			if (result.size() == 0) {
				checkbox.setSelected(false);
			} else {
                results.put(id, new AddressBookContactResult(id, name, result));
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
		}

	}

	/**
	 * Labels are the addresses in item order, so the dialog's index which points to the same entry
	 * in items.
	 */
	protected void chooseFromMultipleItems(List<AddressBookContactResult.ResultItem> items, ImageView checkbox, String id, String name) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ArrayList<String> itemLabels = new ArrayList<String>(items.size());
		for (AddressBookContactResult.ResultItem resultItem : items) {
			itemLabels.add(resultItem.getResult());
		}
		ClickListener clickListener = new ClickListener(items, checkbox, id, name);
		builder
			.setMultiChoiceItems(itemLabels.toArray(new String[0]), null, clickListener)
			.setOnCancelListener(clickListener)
			.setPositiveButton(android.R.string.ok, clickListener)
			.show();
	}

}
