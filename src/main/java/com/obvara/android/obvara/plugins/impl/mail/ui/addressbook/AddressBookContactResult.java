package com.obvara.android.obvara.plugins.impl.mail.ui.addressbook;

import java.io.Serializable;
import java.util.List;

/**
 * An address-book contact chosen as recipient, with the e-mail addresses picked from it. It is
 * kept in the saved instance state, so it and its items are Serializable.
 */
public class AddressBookContactResult implements Serializable {
    private final String contactId;
    private final String contactName;
    private final List<ResultItem> results;

    public AddressBookContactResult(String contactId, String contactName, List<ResultItem> results) {
        this.contactId = contactId;
        this.contactName = contactName;
        this.results = results;
    }

    public String getContactName() {
        return contactName;
    }

    public List<ResultItem> getResults() {
        return results;
    }

    /**
     * One address of the contact and its kind (home, work...).
     */
    public static class ResultItem implements Serializable {
        private final String result;
        private final String type;

        public ResultItem(String result, String type) {
            this.result = result;
            this.type = type;
        }

        public String getResult() {
            return result;
        }
    }
}
