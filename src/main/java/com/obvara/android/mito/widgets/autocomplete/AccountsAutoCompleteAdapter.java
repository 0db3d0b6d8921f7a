/*
 * Suggests email addresses taken from the device's accounts. The constructor takes one snapshot of
 * the account list, and getResults filters that snapshot on every query. It keeps only names that
 * fully match the platform email pattern and that contain the typed text.
 */
package com.obvara.android.mito.widgets.autocomplete;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <pre>
 * {@link AutoCompleteAdapter} implementation to fill up an
 * {@link AutoCompleteTextView} with emails from device accounts.
 * </pre>
 *
 */
public class AccountsAutoCompleteAdapter extends AutoCompleteAdapter {

    /** List of accounts. */
    private final List<Account> accounts;

    public AccountsAutoCompleteAdapter(Context context) {
        super(context);

        // Instantiate list of accounts
        accounts = Arrays.asList(AccountManager.get(context).getAccounts());
    }

    @Override
    protected List<String> getResults(CharSequence constraint) {

        final List<String> suggestions = new ArrayList<String>();

        if (accounts != null && accounts.size() > 0) {
            for (Account account : accounts) {
                if (Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(),
                        account.name)) {
                    if (account.name.contains(constraint)
                            && !suggestions.contains(account.name)) {
                        suggestions.add(account.name);
                    }
                }
            }
        }

        return suggestions;
    }

}
