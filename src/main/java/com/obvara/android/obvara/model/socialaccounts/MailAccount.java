/*
 * Email destination account whose target is a set of chosen contacts instead of a login. Tapping
 * it opens a contact picker seeded with the contacts already held by the lazily created
 * MailPostCustomizations. The account counts as in use exactly when that customization has
 * contacts. Recently used addresses are kept in account storage as one JSON object keyed by email,
 * which addRecentlyuserEMails merges into and getRecentlyUsedEMails reads back.
 */
package com.obvara.android.obvara.model.socialaccounts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obvara.android.obvara.RequestsCodes;
import com.obvara.android.obvara.plugins.impl.mail.MailContact;
import com.obvara.android.obvara.plugins.impl.mail.MailPostCustomizations;
import com.obvara.android.obvara.plugins.impl.mail.ui.MailCustomPostFragment;
import com.obvara.android.obvara.plugins.impl.mail.ui.MailSelectContactsActivity;
import com.obvara.android.obvara.plugins.ui.custompost.CustomPostFragment;
import com.obvara.android.obvara.post.PostObject;
import com.obvara.android.obvara.ui.MitoAnimationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MailAccount extends SocialAccount {

    /**
     * JSON field holding a contact's display name inside each entry of the recent-contacts object.
     */
    public static final String NAME = "name";
    /**
     * Storage key of the JSON object that maps each email address to an object holding its NAME.
     */
    private static final String RECENT_CONTACTS = "RECENT_CONTACTS";

    public MailAccount(Context pContext, String pKey)
    {
        super(pContext, pKey);
    }

    @Override
    public void onAccountClick(Fragment pFragment) {
        super.onAccountClick(pFragment);

        Intent intent = MailSelectContactsActivity.createIntent(mContext, key());
        // The picker starts from the contacts already attached to this account's customization, so
        // reopening it keeps the earlier choices.
        intent.putExtra("contacts", (ArrayList) getCustomPostCustomization().getContacts());
        // The picker's result comes back to this fragment's onActivityResult.
        pFragment.startActivityForResult(intent, RequestsCodes.SELECT_MAIL_CONTACTS);
        MitoAnimationHelper.slideInFromBottom(pFragment.getActivity());
    }

    @Override
    public boolean isInUse()
    {
        // In-use state comes only from whether contacts have been chosen; setInUse does not change
        // it.
        return getCustomPostCustomization().hasContacts();
    }

    @Override
    public void setInUse(boolean pUse) {
        //Do nothing.
    }

    @Override
    public boolean canHandlePostObject(PostObject pPostObject)
    {
        boolean canHandle = super.canHandlePostObject(pPostObject);

        if(!canHandle)
        {
            return  canHandle;
        }

        MailPostCustomizations customizations = getCustomPostCustomization();

        if(customizations != null && customizations.hasContacts())
        {
            return true;
        }

        return true;
    }

    @Override
    public MailPostCustomizations getCustomPostCustomization()
    {
        // Created on the first call and kept in the inherited field, so later calls return the
        // same customization and its contacts.
        if (mitoNetworkPostCustomizations == null)
        {
            mitoNetworkPostCustomizations = new MailPostCustomizations(mContext, this);
        }

        return (MailPostCustomizations) mitoNetworkPostCustomizations;
    }

    @Override
    public Class<? extends CustomPostFragment> getCustomPostClass() {
        return MailCustomPostFragment.class;
    }

    /**
     * Merges the given contacts into the stored recent list. An email already present keeps its
     * object and only has NAME replaced, while a new email gets a fresh object. If the list
     * repeats an email, the last display name wins: [a@x "Ann", a@x "Anna"] stores a@x -> {name:
     * "Anna"}.
     */
    public void addRecentlyuserEMails(List<MailContact> pContacts)
    {
        try
        {
            JSONObject contacts = getJsonObjectForKey(RECENT_CONTACTS);

            if (contacts == null)
            {
                contacts = new JSONObject();
            }

            //Add the new contacts
            for (MailContact contact : pContacts)
            {
                JSONObject contactObject;

                if (!contacts.has(contact.getEmail()))
                {
                    contactObject = new JSONObject();
                }
                else
                {
                    contactObject = contacts.getJSONObject(contact.getEmail());
                }

                contactObject.put(NAME, contact.getDisplayName());
                contacts.put(contact.getEmail(), contactObject);
            }

            // Written once after the loop, so an exception partway through skips the save and is
            // only logged.
            setValueForKey(RECENT_CONTACTS, contacts);
        }
        catch (Exception e)
        {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Builds one unselected contact per stored email key, skipping entries that are not objects or
     * lack NAME. With nothing stored the list is empty. After an exception, the contacts gathered
     * so far are returned.
     */
    public ArrayList<MailContact> getRecentlyUsedEMails()
    {
        ArrayList<MailContact> contactsList = new ArrayList<>();
        try
        {
            JSONObject contacts = getJsonObjectForKey(RECENT_CONTACTS);

            if (contacts != null)
            {
                Iterator<String> keysItr = contacts.keys();
                while(keysItr.hasNext())
                {
                    String key = keysItr.next();

                    JSONObject contactObject = contacts.optJSONObject(key);

                    if(contactObject != null && contactObject.has(NAME) &&
                            contactObject.getString(NAME) != null)
                    {
                        MailContact contact = new MailContact();
                        contact.setSelected(false);
                        contact.setEmail(key);
                        contact.setDisplayName(contactObject.getString(NAME));
                        contactsList.add(contact);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("OBVARA ANDROID ", "Caught Exception", e);
            Crashlytics.getInstance().core.logException(e);
        }

        return contactsList;
    }

    @Override
    protected JSONObject getAccountPreferences() throws JSONException {
        // Mail accounts contribute no account preferences, so this returns null instead of an
        // empty object.
        return null;
    }

    @Override
    public void overridePreferences(Map<String, Object> pPrefMap) {
        //no preferences.
    }

    @Override
    public String getKind() {
        return "email";
    }
}
