/*
 * Checks the e-mail network's recipient flow. An e-mail page is activated for the user, the
 * AddressBook provider is registered, and the main screen's e-mail page is opened. Turning its
 * switch on with no recipients opens the contact selection instead. There, one address is typed in
 * by hand after an invalid one is rejected, and one is picked from the address book. Each
 * sub-activity's result is passed on with receiveResult, and back from the selection leaves the
 * switch on. The post sent from the first pager page must carry both addresses, the typed one
 * lower-cased.
 */
package com.obvara.android.obvara.plugins.impl.mail.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.obvara.android.obvara.AndroidHost;
import com.obvara.android.obvara.PostSteps;
import com.obvara.android.obvara.OtherAppsProvider;
import com.obvara.android.obvara.ObvaraMainActivity;
import com.obvara.android.obvara.R;
import com.obvara.android.obvara.plugins.impl.mail.ui.addressbook.MailAddContactAddressBook;
import com.obvara.android.obvara.plugins.impl.mail.ui.newcontact.MailAddContactManually;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recipients typed in or picked from the address book are the e-mail "network"'s post, sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class MailRecipientsTest {

    /** The device's address book: one contact with one e-mail address. */
    public static class AddressBook extends OtherAppsProvider {
        /**
         * Answers e-mail URIs with an address-and-type row and any other URI with one contact row
         * built on the caller's projection. The three values given there require that projection
         * to have exactly three columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The branch is chosen by URI prefix, so any URI under the e-mail content URI gets the
            // address row.
            boolean emails = uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString());
            MatrixCursor cursor = new MatrixCursor(emails ? new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS,
                    ContactsContract.CommonDataKinds.Email.TYPE} : projection);
            cursor.addRow(emails ? new Object[]{"carla@example.com", "1"} : new Object[]{"7", "Carla Ruiz", null});
            return cursor;
        }
    }

    @Test
    public void recipientsTypedAndPickedAreSentWithThePost() throws Exception {
        String[] session = AndroidHost.signIn("letters@example.com");
        String org = new JSONObject(AndroidHost.call("GET", AndroidHost.V3 + "user/" + session[0], session[1], null)[1])
                .getJSONArray("groups").getJSONObject(0).getJSONObject("organization").getString("id");
        // Activates an e-mail page under the organization, with the sender address and the
        // percent-encoded page name in the path.
        AndroidHost.call("PUT", AndroidHost.V3 + "user/" + session[0] + "/organization/" + org
                + "/network/email/news@acme.example/pages/Acme%20News/activate", session[1], "locale=en");
        // Registers the provider under the contacts authority, so the address book activity's
        // queries reach AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        ObvaraMainActivity main = (ObvaraMainActivity) PostSteps.openMain(session, 1);
        MailCustomPostFragment page = PostSteps.page(main, "Our spring newsletter", 2, 1);

        // Without recipients the switch can't stay on: it opens the picker instead.
        CompoundButton inUse = (CompoundButton) page.getView().findViewById(R.id.inUseSwitch);
        // Checking the switch runs its listener, which turns it back off because there are no
        // recipients yet and opens the selection.
        inUse.setChecked(true);
        assertFalse(inUse.isChecked());
        Activity select = AndroidHost.next(2000);
        assertTrue(select instanceof MailSelectContactsActivity);

        select.findViewById(R.id.addEMailManually).performClick();
        Activity manual = AndroidHost.next(2000);
        assertTrue(manual instanceof MailAddContactManually);
        ((EditText) manual.findViewById(R.id.emailEditText)).setText("bob@");
        // A value with no domain is rejected with a toast and nothing is added.
        manual.findViewById(R.id.addButton).performClick();
        assertEquals(manual.getString(R.string.an_email_address_is_necessary), ShadowToast.getTextOfLatestToast());
        ((EditText) manual.findViewById(R.id.emailEditText)).setText("Bob@Example.com");
        ((EditText) manual.findViewById(R.id.nameEditText)).setText("Bob");
        // The mixed-case address is accepted, and the final check expects it lower-cased on the
        // server.
        manual.findViewById(R.id.addButton).performClick();
        // The manual form's result goes to the selection activity, which started it.
        shadowOf(select).receiveResult(manual.getIntent(), shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());

        select.findViewById(R.id.addEMailFromAddressBook).performClick();
        Activity book = AndroidHost.next(2000);
        assertTrue(book instanceof MailAddContactAddressBook);
        ListView contacts = (ListView) book.findViewById(R.id.contactListView);
        // One child view means the provider's single contact has been bound.
        assertTrue(AndroidHost.runUntil(() -> contacts.getChildCount() == 1, 5000));
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        // Back ends the address book and returns the picked contact as its result.
        book.onBackPressed();
        shadowOf(select).receiveResult(book.getIntent(), shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
        // Two rows: the typed address and the picked one.
        assertEquals(2, ((ListView) select.findViewById(R.id.addedEmailsListView)).getAdapter().getCount());
        select.onBackPressed();
        // A null data intent is passed here, and the switch must still end up checked.
        shadowOf(main).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), null);
        assertTrue(inUse.isChecked());

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0);
        AndroidHost.run(300);
        main.onSchedulePostNow();
        AndroidHost.next(3000);
        JSONObject post = PostSteps.onlyPost(session);
        JSONObject network = post
                .getJSONArray("networks").getJSONObject(0);
        // The recipients sit under post.contacts of the only network entry.
        JSONArray sent = network.getJSONObject("post").getJSONArray("contacts");
        assertEquals(2, sent.length());
        // Their order is not checked, so both addresses are joined and searched for in one string,
        // which also serves as the failure message.
        String both = sent.getJSONObject(0).getString("email") + " " + sent.getJSONObject(1).getString("email");
        assertTrue(both, both.contains("bob@example.com") && both.contains("carla@example.com"));
    }
}
