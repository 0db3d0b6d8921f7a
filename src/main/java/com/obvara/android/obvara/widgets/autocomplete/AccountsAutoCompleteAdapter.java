/*
 * Suggests device account names for an autocomplete field. The account list is read from
 * AccountManager once, at construction, and getResults filters it on each query. It keeps names
 * shaped like email addresses that contain the typed text, matched case-sensitively, with no
 * repeats.
 */
package com.obvara.android.obvara.widgets.autocomplete;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class AccountsAutoCompleteAdapter extends AutoCompleteAdapter {

    private final List<Account> accounts;

    public AccountsAutoCompleteAdapter(Context context) {
        super(context);
        AccountManager accountManager = AccountManager.get(context);
        accounts =  Arrays.asList(accountManager.getAccounts());
    }

    @Override
    protected List<String> getResults(CharSequence constraint) {
        List<String> strings = new ArrayList<>();
        if(accounts != null && accounts.size() > 0){
            for(Account account : accounts){
                // Duplicates are checked against the results gathered so far, so two accounts with
                // the same name yield one suggestion.
                if(Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), account.name) && account.name.contains(constraint)&& !strings.contains(account.name))
                    strings.add(account.name);
            }
        }
        return strings;
    }
}
