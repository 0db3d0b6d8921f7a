/*
 * Lets the user pick one or more people from the device address book, filtered by display name as
 * they type, and returns the chosen email addresses to the caller. The contact list comes from a
 * CursorLoader whose selection string is rebuilt on each search edit before the loader is
 * restarted. Tapping a row toggles it: its email rows are queried, and a contact with several
 * addresses goes through a multi-choice dialog. The selections are kept in the shared results map
 * keyed by contact id, and that map drives the row checkmarks. The map survives recreation through
 * the saved-instance bundle, and on back press it is flattened into MailContact objects in the
 * result intent.
 */
package com.obvara.android.obvara.plugins.impl.mail.ui.addressbook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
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
import com.obvara.android.obvara.MitoActionBarActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.impl.mail.MailContact;
import com.obvara.android.obvara.ui.MitoAnimationHelper;
import com.obvara.android.obvara.util.VersionUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailAddContactAddressBook extends MitoActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    /**
     * Intent extra key under which the selected MailContact list is returned.
     */
    public static final String CONTACT_PICKER_RESULT = "contacts";
    public static final int SELECT_CONTACT = 609;
    private CursorAdapter mCursorAdapter;
    private ListView mContactListView;
    /**
     * Email address column name, picked by platform level; getContactEmail reads it by name from
     * the email rows.
     */
    private String emailCol = VersionUtils.hasHoneycombOrGreater() ? ContactsContract.CommonDataKinds.Email.ADDRESS : ContactsContract.CommonDataKinds.Email.DATA;
    /**
     * Display-name column, also used as the list's sort order; the search filter instead writes
     * the literal column display_name.
     */
    private String displayNameCol = VersionUtils.hasHoneycombOrGreater() ? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME;
    private static final String SAVE_STATE_KEY = "mcListFrag";
    /**
     * Lets the anonymous listeners pass the activity as the LoaderCallbacks argument to
     * restartLoader.
     */
    private  MailAddContactAddressBook instance = this;
    /**
     * Column order matters: getView and onItemClick read index 0 as the contact id, 1 as the name
     * and 2 as the thumbnail.
     */
    private final String[] projection = new String[] {
            BaseColumns._ID,
            displayNameCol,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
    };

    private EditText searchText;

    /**
     * Null loads every contact; each search edit replaces it with a LIKE clause that
     * onCreateLoader picks up on restart.
     */
    private String selection = null;
    /**
     * Adds a per-row checkmark driven by the results map on top of the plain name and thumbnail
     * binding.
     */
    private class ContactsCursorAdapter  extends SimpleCursorAdapter{
        public ContactsCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v =  super.getView(position,convertView,parent);
            ImageView checkboxView = (ImageView)v.findViewById(R.id.contactCheck);
            // Reads the row for this position directly, so the indices below follow the projection
            // order.
            getCursor().moveToPosition(position);
            String id  = getCursor().getString(0);
            // Recycled rows are re-marked from the map on every bind, so checkmarks stay correct
            // while scrolling.
            checkboxView.setSelected(results.containsKey(id));
            ImageView contactImageView = (ImageView)v.findViewById(R.id.contactImage);
            String displayName = getCursor().getString(1);
            String thumbnailUri = getCursor().getString(2);
            // Contacts without a thumbnail get the default picture
            if (thumbnailUri == null || thumbnailUri.equals("")){
                contactImageView.setImageResource(R.drawable.ic_contact_picture);
            }
            return v;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_add_contact_addressbook);
        // Starts with no cursor until onLoadFinished delivers one; flags 0 registers no automatic
        // requery observer.
        mCursorAdapter = new ContactsCursorAdapter(
            this,
            R.layout.contact_list_item,
            null,
            new String[] { displayNameCol,ContactsContract.Contacts.PHOTO_THUMBNAIL_URI },
            new int[] { R.id.contactLabel, R.id.contactImage},0);
        // Loader id 0 is the same id the search listeners restart.
        getSupportLoaderManager().initLoader(0, null, this);
        // The field initializer has already created an empty map, so without saved state the
        // selection starts empty.
        if(savedInstanceState != null) {
            Map<String, AddressBookContactResult> s = (Map<String, AddressBookContactResult>) savedInstanceState.getSerializable(SAVE_STATE_KEY);
            if (s != null) {
                results = new Hashtable<String, AddressBookContactResult>(s);
            }
        }
        mContactListView = (ListView) findViewById(R.id.contactListView);
        mContactListView.setAdapter(mCursorAdapter);
        mContactListView.setOnItemClickListener(this);

        searchText = (EditText) findViewById(R.id.search_contact_edit_text);

        searchText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acting only on ACTION_DOWN keeps one Enter press from triggering two reloads
                // (down and up).
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String filter = searchText.getText().toString();
                    // sqlEscapeString quotes the whole pattern and doubles embedded quotes, so
                    // typing O'Neil yields display_name LIKE '%O''Neil%'; typed % or _ still act
                    // as wildcards.
                    selection = "display_name LIKE " + DatabaseUtils.sqlEscapeString("%" + filter + "%");
                    getSupportLoaderManager().restartLoader(0, null, instance);
                    return true;
                }
                return false;
            }
        });


        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {


                // Runs on every keystroke; clearing the field gives LIKE '%%', which matches every
                // non-null name.
                String filter = searchText.getText().toString();
                selection = "display_name LIKE " + DatabaseUtils.sqlEscapeString("%" + filter + "%");
                getSupportLoaderManager().restartLoader(0, null, instance);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchText.requestFocus();
    }



    @Override
    public void onBackPressed()
    {
        // With nothing selected the caller gets RESULT_CANCELED and no data; otherwise RESULT_OK
        // carries the flattened list.
        if(results.size() == 0) {
            this.setResult(RESULT_CANCELED);
            super.onBackPressed();

        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra(CONTACT_PICKER_RESULT, getContactsArray());
            setResult(RESULT_OK, intent);
        }
        finish();
        MitoAnimationHelper.slideOut(this);
    }

    /**
     * Produces one MailContact per chosen address, so a contact with two chosen addresses yields
     * two entries with the same name; order follows Hashtable iteration, not tap order.
     */
    public ArrayList<MailContact> getContactsArray(){

        ArrayList<MailContact> contacts = new ArrayList<MailContact>();
        for(AddressBookContactResult result : results.values()) {
            for (AddressBookContactResult.ResultItem item : result.getResults()) {
                MailContact contact = new MailContact();
                contact.setDisplayName(result.getContactName());
                contact.setEmail(item.getResult());
                contact.setSelected(true);
                contacts.add(contact);
            }
        }

        return contacts;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putSerializable(SAVE_STATE_KEY, results);
    }

    /**
     * Keyed by contact _ID string; a key's presence is what marks the row as checked, and its
     * value holds the name and chosen addresses.
     */
    private Hashtable<String, AddressBookContactResult> results = new Hashtable<String, AddressBookContactResult>();

    public Hashtable<String, AddressBookContactResult> getResults() {
        return results;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, ContactsContract.Contacts.CONTENT_URI, projection, selection, null, displayNameCol);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns its cursors and closes the previous one itself, so the adapter only
        // swaps.
        mCursorAdapter.swapCursor(data);
    }
    public void onLoaderReset(Loader<Cursor> loader) {
        // Flush Listview when exiting
        mCursorAdapter.swapCursor(null);
    }
    /**
     * Turns every email row, from first to last, into an object with email and type, and leaves
     * the cursor past the last row; columns are looked up by name because the email query asks for
     * all columns.
     */
    private JSONArray getContactEmail(Cursor cursor){
        JSONArray email = new JSONArray();
        String projection[] = new String[] {
            emailCol,
                ContactsContract.CommonDataKinds.Email.TYPE};
        if(cursor.moveToFirst()) {
            int column = cursor.getColumnIndex(emailCol);
            int typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
            while (!cursor.isAfterLast()) {
                JSONObject emailObj = new JSONObject();
                try {
                    // If reading a row fails, the error is logged and the object is still
                    // appended, possibly without fields.
                    emailObj.put("email", cursor.getString(column));
                    emailObj.put("type", cursor.getString(typeColumn));
                } catch(Exception e) {
                    Log.e("OBVARA ANDROID ", "Caught Exception", e);
                    Crashlytics.getInstance().core.logException(e);
                }
                email.put(emailObj);
                cursor.moveToNext();
            }
        }
        return email;
    }

    /**
     * A checked row is unchecked and its map entry dropped; an unchecked row is checked at once,
     * then its addresses are looked up.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ImageView checkboxView = (ImageView)view.findViewById(R.id.contactCheck);
        Cursor c = mCursorAdapter.getCursor();
        c.moveToPosition(position);
        String contactId = c.getString(0);
        String name = c.getString(1);

        if(checkboxView.isSelected()){
            checkboxView.setSelected(false);
            results.remove(contactId);
            return;
        } else {
            checkboxView.setSelected(true);
        }
        // Phone.CONTACT_ID names the same contact_id column that every data row carries, so this
        // selects the email rows of the tapped contact.
        Cursor emailcur = getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[]{contactId}, null);

        // This local list shadows the results field; the map is reached as this.results below.
        List<AddressBookContactResult.ResultItem> results = new LinkedList<AddressBookContactResult.ResultItem>();

        // moveToNext places the cursor on the first row, and getContactEmail then consumes all
        // rows, so the body runs once when any email exists.
        while (emailcur.moveToNext()) {
            JSONArray emails = getContactEmail(emailcur);
            if (emails != null) {
                for (int i = 0; i < emails.length(); i++) {
                    try {
                        JSONObject emailJson = emails.getJSONObject(i);
                        String email = emailJson.optString("email");
                        String type = emailJson.optString("type");
                        if (email != null && type != null) {
                            AddressBookContactResult.ResultItem item = new AddressBookContactResult.ResultItem(email, type);
                            results.add(item);
                        }
                    } catch(Exception e) {
                        Log.e("OBVARA ANDROID ", "Caught Exception", e);
                        Crashlytics.getInstance().core.logException(e);
                    }

                }
            }
        }
        emailcur.close();

        // With two or more addresses the dialog decides. With zero or one, the entry is stored at
        // once, so a contact with no email stays checked with an empty list.
        if(results.size() > 1){
            chooseFromMultipleItems(results,checkboxView, contactId, name);
        } else {
            this.results.put(contactId, new AddressBookContactResult(contactId, name, results));
        }

    }

    /**
     * Lists the addresses in the same order as items, with none pre-checked; the map changes only
     * when the dialog is confirmed or cancelled.
     */
    protected void chooseFromMultipleItems(List<AddressBookContactResult.ResultItem> items, ImageView checkbox, String id, String name) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ArrayList<String> strItems = new ArrayList<String>(items.size());
        for(AddressBookContactResult.ResultItem item : items) {
            strItems.add(item.getResult());
        }

        ClickListener clickListener = new ClickListener(items, checkbox, id, name);
        builder.setMultiChoiceItems(strItems.toArray(new String[0]), null, clickListener)
                .setOnCancelListener(clickListener)
                .setPositiveButton(android.R.string.ok, clickListener)
                .show();

    }

    /**
     * Records the per-index checks while the dialog is open and commits them on OK or cancel.
     */
    class ClickListener implements DialogInterface.OnCancelListener,
            DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {

        private List<AddressBookContactResult.ResultItem> items;
        private ImageView checkbox;
        private boolean[] checked;
        private String id, name;

        public ClickListener(List<AddressBookContactResult.ResultItem> results, ImageView checkbox, String id, String name) {
            items = results;
            this.checkbox = checkbox;
            this.id = id;
            this.name = name;
            // Starts all false, matching the null checked-items array passed to the dialog.
            checked = new boolean[items.size()];
        }

        public void onClick(DialogInterface dialog, int which) {
            finish();
        }

        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            // which indexes items directly because the dialog labels were built in the same order.
            checked[which] = isChecked;
        }

        /**
         * Inside this class, finish() calls resolve here rather than to the activity's finish.
         * Example: for addresses a, b and c with only b ticked, the entry stores [b]; with none
         * ticked, the row's checkmark is cleared and nothing is stored.
         */
        private void finish() {
            List<AddressBookContactResult.ResultItem> successSelections = new ArrayList<AddressBookContactResult.ResultItem>(items.size());
            for(int i = 0; i < items.size(); i++) {
                if(checked[i]) {
                    successSelections.add(items.get(i));
                }
            }
            if(successSelections.size() == 0) {
                checkbox.setSelected(false);
            } else {
                results.put(id, new AddressBookContactResult(id, name, successSelections));
            }
        }

        /**
         * Dismissing the dialog commits the current ticks the same way OK does.
         */
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "mail_address_book";
    }
}
